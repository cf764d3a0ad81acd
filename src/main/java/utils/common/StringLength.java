package utils.common;

public class StringLength 
{
	
	public static int length(String value) {      
        
        int valueLength = 0;      
        // Regex class tested against one char at a time; each half of a surrogate pair falls in
        // this range, so such a pair counts 4.
        String chinese = "[\u0391-\uFFE5]";      
            
        for (int i = 0; i < value.length(); i++) {      
                
            // One UTF-16 char per step; a null value throws NullPointerException at
            // value.length().
            String temp = value.substring(i, i + 1);
            
            if (temp.matches(chinese)) {      
                
            	valueLength += 2;      
                
            }     
            else {      
                
            	valueLength += 1;      
                
            }
        }      
        
        return valueLength;      
        
    }
	
	/**
	 * Same count as the String overload, taken over toString() of the sequence.
	 */
	public static int length(CharSequence c) {      
        
        int valueLength = 0;      
        String chinese = "[\u0391-\uFFE5]";      
        String value=c.toString();
            
        for (int i = 0; i < c.length(); i++) {      
                
            String temp = value.substring(i, i + 1);
            
            if (temp.matches(chinese)) {      
                
            	valueLength += 2;      
                
            }     
            else {      
                
            	valueLength += 1;      
                
            }
        }      
        
        return valueLength;      
        
    }
	
	
}
