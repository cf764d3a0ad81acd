/*
 * Builds JSON request bodies for either a user account or a device from exactly eleven positional
 * strings and returns them as bytes. getBytearray chooses info_user or info_Dev by its flag; each
 * helper maps index i to one fixed key from the constants below and serializes the object. One
 * eagerly created instance with no fields of its own is shared through newInstance.
 */
package utils.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CssDocumentObject {
    /**
     * Created when the class loads, so newInstance returns this same object on every call rather
     * than a new one.
     */
    private static CssDocumentObject  cdob =new CssDocumentObject();
    /**
     * Keys for the user object, used by info_user at indexes 0 to 10 in the order listed.
     */
    public static final String ACC_ID              ="accID"            ;
    public static final String ACC_NAME            ="accName"	       ;
    public static final String EMAIL               ="email"		       ;
    public static final String GENDER              ="gender"		   ;
    public static final String IMG_R               ="img_r"		       ;
    public static final String GPWORD              ="gpword"		   ;
    public static final String SWITCH_GLOCK        ="switch_glock"     ;
    public static final String SWITCH_LINK         ="switch_link"	   ;
    public static final String SWITCH_NOTIFIC      ="switch_notific"   ;
    public static final String SWITCH_SOUND        ="switch_sound"     ;
    public static final String SWITCH_VIBRATE      ="switch_vibrate"   ;

    /**
     * Keys for the device object in index order; info_Dev also reuses IMG_R at index 8 and GENDER
     * at index 10, while the user layout has GENDER at 3 and IMG_R at 4.
     */
    public static final String ADMINACC            ="adminacc"         ;
    public static final String BIRTHDAY            ="birthday"         ;
    public static final String DEV_ID              ="devID"            ;
    public static final String DEV_NAME            ="devName"          ;
    public static final String GRADE               ="grade"		       ;
    public static final String MTYPE               ="mtype"            ;
    public static final String QR_CODE             ="qr_code"          ;
    public static final String SIM_CODE            ="sim_code"         ;
    public static final String IS24                ="is24"	           ;

    private CssDocumentObject (){}
    public static CssDocumentObject newInstance (){
       return cdob;
    }

    /**
     * 返回需要的json对象的字节数组
     */
   public byte[] getBytearray(boolean isUser,String... info){
      // When a helper returns null (wrong argument count or a JSONException), getBytes is called
      // on null and throws NullPointerException; getBytes uses the platform default charset.
      return isUser?info_user(info).getBytes():info_Dev(info).getBytes() ;
   }

   private String info_user(String... info ){
      // Exactly eleven values are required; ten or twelve return null.
      if(info.length!=11){
         return null;
      }
       JSONObject object = new JSONObject();
       try {
          // The loop with a switch on i amounts to eleven fixed puts in index order; e.g.
          // getBytearray(true, "u1", "n", null, ...) yields accID "u1" and accName "n" with no
          // email key.
          for (int i = 0; i < info.length; i++) {
             switch (i) {
                case 0:
                   // A null entry is skipped, so that key is absent from the user JSON.
                   if(info[0]!=null)
                   object.put(ACC_ID         , info[0]);
                   break;
                case 1:
                   if(info[1]!=null)
                   object.put(ACC_NAME       , info[1]);
                   break;
                case 2:
                   if(info[2]!=null)
                   object.put(EMAIL          , info[2]);
                   break;
                case 3:
                   if(info[3]!=null)
                   object.put(GENDER         , info[3]);
                   break;
                case 4:
                   if(info[4]!=null)
                   object.put(IMG_R          , info[4]);
                   break;
                case 5:
                   if(info[5]!=null)
                   object.put(GPWORD         , info[5]);
                   break;
                case 6:
                   if(info[6]!=null)
                   object.put(SWITCH_GLOCK   , info[6]);
                   break;
                case 7:
                   if(info[7]!=null)
                   object.put(SWITCH_LINK    , info[7]);
                   break;
                case 8:
                   if(info[8]!=null)
                   object.put(SWITCH_NOTIFIC , info[8]);
                   break;
                case 9:
                   if(info[9]!=null)
                   object.put(SWITCH_SOUND   , info[9]);
                   break;
                case 10:
                   if(info[10]!=null)
                   object.put(SWITCH_VIBRATE , info[10]);
                   break;
             }
          }
       }catch (JSONException e) {
          // A failed put discards the partial object and returns null.
          e.printStackTrace();
          return null;
       }
       return object.toString();
   }

   private String info_Dev(String... info ){
      if(info.length!=11){
         return null;
      }
       JSONObject object = new JSONObject();
       try {
          for (int i = 0; i < info.length; i++) {
             switch (i) {
                case 0:
                   // Unlike info_user, each value goes to put with no null check.
                   object.put(ADMINACC, info[0]);
                   break;
                case 1:
                   object.put(BIRTHDAY, info[1]);
                   break;
                case 2:
                   object.put(DEV_ID, info[2]);
                   break;
                case 3:
                   object.put(DEV_NAME, info[3]);
                   break;
                case 4:
                   object.put(GRADE, info[4]);
                   break;
                case 5:
                   object.put(MTYPE, info[5]);
                   break;
                case 6:
                   object.put(QR_CODE, info[6]);
                   break;
                case 7:
                   object.put(SIM_CODE, info[7]);
                   break;
                case 8:
                   object.put(IMG_R, info[8]);
                   break;
                case 9:
                   object.put(IS24, info[9]);
                   break;
                case 10:
                   object.put(GENDER, info[10]);
                   break;
             }
          }
       }catch (JSONException e) {
          e.printStackTrace();
          return null;
       }
       return object.toString();
   }


}
