/*
 * Observable data-binding model for three daily time windows (am, pm and night), each with an
 * on/off flag, plus a seven-character 0/1 repeat pattern. Every setter stores its value, marks the
 * bean changed and notifies binding with the property id it passes to notifyChanged. getDefault
 * and parseGSobj2Bean fill a bean through those setters and then clear isChanged, so it reports
 * only later edits. The getUp methods turn the shown "HH:mm-HH:mm" form and repeat string into the
 * upload form, and replaceTime2ShowString turns a period back.
 */
package utils.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;

public class DisableClassBean extends BaseObservable {
    private String amTimePeriod;
    private String pmTimePeriod;
    private String nightTimePeriod;
    private String repeat;

    /**
     * True after any setter runs; only the two factory methods reset it.
     */
    private boolean isChanged;

    private boolean amChecked = false;
    private boolean pmChecked = false;
    private boolean nightChecked = false;

    public static DisableClassBean getDefault(){
       DisableClassBean dcb =new DisableClassBean();
       dcb.setAmTimePeriod("09:00-11:30");
       dcb.setPmTimePeriod("13:00-17:00");
       dcb.setNightTimePeriod("19:00-21:00");
       dcb.setRepeat("0011111");
       // Cleared here because the setters above have just set it.
       dcb.isChanged = false;
       return dcb;
    }

    @Bindable
    public String getRepeat() {
       return repeat;
    }

    /**
     *
     * @param repeat 0,1
     */
    public void setRepeat(String repeat) {
       this.repeat = repeat;
       notifyChanged(24);
    }

    /**
     * Pads the binary form of a to seven digits, e.g. 31 gives "11111" and then "0011111"; values
     * of 128 or more give eight or more digits with no trimming.
     */
    public void setRepeat(int a) {
       String s = Integer.toBinaryString(a);
       int i = 7 - s.length();
       StringBuilder sb = new StringBuilder();
       for (int j = 0; j < i; j++) {
          sb.append(0);
       }
       sb.append(s);
       setRepeat(sb.toString());
    }

    @Bindable
    public boolean isAmChecked() {
       return amChecked;
    }

    public void setAmChecked(boolean amChecked) {
       this.amChecked = amChecked;
       notifyChanged(2);
    }

    @Bindable
    public String getAmTimePeriod() {
       return amTimePeriod;
    }

    public void setAmTimePeriod(String amTimePeriod) {
       this.amTimePeriod = amTimePeriod;
       notifyChanged(3);
    }

    @Bindable
    public boolean isPmChecked() {
       return pmChecked;
    }

    public void setPmChecked(boolean pmChecked) {
       this.pmChecked = pmChecked;
       notifyChanged(20);
    }

    @Bindable
    public String getPmTimePeriod() {
       return pmTimePeriod;
    }

    public void setPmTimePeriod(String pmTimePeriod) {
       this.pmTimePeriod = pmTimePeriod;
       notifyChanged(21);
    }

    @Bindable
    public boolean isNightChecked() {
       return nightChecked;
    }

    public void setNightChecked(boolean nightChecked) {
       this.nightChecked = nightChecked;
       notifyChanged(18);
    }

    @Bindable
    public String getNightTimePeriod() {
       return nightTimePeriod;
    }

    public void setNightTimePeriod(String nightTimePeriod) {
       this.nightTimePeriod = nightTimePeriod;
       notifyChanged(19);
    }

    private void notifyChanged(int br){
       this.isChanged =true;
       // The id goes unchanged to BaseObservable.notifyPropertyChanged.
       super.notifyPropertyChanged(br);
    }

    public boolean isChanged(){
       return isChanged;
    }

    public String getUpAmTimePeriod(){
       return replaceTime2UpString(amTimePeriod);
    }

    public String getUpPmTimePeriod(){
       return replaceTime2UpString(pmTimePeriod);
    }

    public String getUpNightTimePeriod(){
       return replaceTime2UpString(nightTimePeriod);
    }

    private String replaceTime2UpString(String time){
       // Example: "09:00-11:30" becomes "0900_1130"; a null period throws NullPointerException.
       return time.replace(":","").replace("-","_");
    }

    public int getUpRepeat(){
       // Reads repeat as base 2, so "0011111" gives 31, the inverse of setRepeat(int); a null
       // repeat makes Integer.valueOf throw NumberFormatException.
       return Integer.valueOf(repeat,2);
    }



    public static DisableClassBean parseGSobj2Bean(GeneralSettingInf.GSobj ogs){

       // A missing setting yields the default windows with all three flags off.
       if(ogs ==null){
             return getDefault();
       }

       // A GSobj that is not a GS2 throws ClassCastException here.
       GeneralSetting.GS2 gs=(GeneralSetting.GS2)  ogs;

       DisableClassBean dcb =new DisableClassBean();

       dcb.setAmTimePeriod(replaceTime2ShowString(gs.getam()));
       dcb.setPmTimePeriod(replaceTime2ShowString(gs.getpm()));
       dcb.setNightTimePeriod(replaceTime2ShowString(gs.getnt()));

       dcb.setAmChecked(gs.isAmstart());
       dcb.setPmChecked(gs.isPmstart());
       dcb.setNightChecked(gs.isNtstart());

       dcb.setRepeat(gs.getDays());
       dcb.isChanged = false;
       return dcb;
    }
    private static String replaceTime2ShowString(String time){
       // Expects at least nine characters and ignores index 4: "0900_1130" becomes "09:00-11:30";
       // a shorter string throws StringIndexOutOfBoundsException.
       return time.substring(0,2)+":"+time.substring(2,4)+"-"+time.substring(5,7)+":"+time.substring(7,9);
    }
}
