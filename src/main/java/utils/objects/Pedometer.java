/*
 * Plain holder for one step-count entry: a date label, a step count, a rank and an update value,
 * with accessors and a KEY string constant. The fields are public, so they can be read directly as
 * well as through the getters.
 */
package utils.objects;

public class Pedometer {

    public static final String KEY = "Pedometer";

    /**
     * date starts as an empty string rather than null with the no-argument constructor, while the
     * int fields start at 0.
     */
    public String date = "";//周号
	public int  steps ;//步数
	public int rank;//排名
	public int  infoUpadte;
	
	 public Pedometer(){}
	
	 public Pedometer(String date,int steps,int rank,int infoUpadte) {
	        super();
	        this.date = date;
	        this.steps = steps;
	        this.rank = rank;
	        this.infoUpadte = infoUpadte;
	    }

	 
	 public String getDate() {
		return date;
	}
	 
	 public void setDate(String date) {
		this.date = date;
	}
	 
	 public int getSteps() {
		return steps;
	}
	 
	 public void setSteps(int steps) {
		this.steps = steps;
	}
	 
	 public int getRank() {
		return rank;
	}
	 public void setRank(int rank) {
		this.rank = rank;
	}
	 
	 public int getInfoUpdate() {
		return infoUpadte;
	}
	 
	 public void setInfoUpdate(int infoUpadte) {
			this.infoUpadte = infoUpadte;
		}
	  @Override
	    public String toString() {
	        // Prints all four instance fields.
	        return "Pedometer [date=" + date + ", steps=" + steps + ", rank="
	                + rank + ", infoUpadte=" + infoUpadte +  "]";
	    }
}
