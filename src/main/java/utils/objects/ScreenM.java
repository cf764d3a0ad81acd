/*
 * Three constants each pair a screen label with a float scale. The setters change the single
 * shared instance of a constant, so a change is seen everywhere that constant is used.
 */
package utils.objects;

public enum ScreenM {

		Screen_1("2k,1080p",1.5f),Screen_2("720p",0.75f),Screen_3("480",0.6f);
		
		ScreenM(String screenKind, float scaleNum) {
			this.screenKind = screenKind;
			this.scaleNum = scaleNum;
		}

		private String screenKind;
		private float scaleNum;

		public String getScreenKind() {
			return screenKind;
		}

		public void setScreenKind(String screenKind) {
			this.screenKind = screenKind;
		}

		public float getScaleNum() {
			return scaleNum;
		}

		public void setScaleNum(float scaleNum) {
			this.scaleNum = scaleNum;
		}

	
	
}
