/*
 * A Gson data model for one cadastral record of a land plot. Gson fills its public fields from
 * JSON, matching each field to the key named in its @SerializedName. The inner classes group the
 * nested parts: the plot itself with its restrictions, the notification, the individual declarant,
 * the land composition, the financial ratios and earlier cadastral numbers. Texts that exist in
 * two languages are held in MultiLanguageText objects. None of the classes has any methods, so the
 * caller reads the fields directly.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cadastral implements Serializable {
	
	public class CadastralInformation {
		
		public String cadastralNumber;
	    
		public long changeDate;
		
	}
	
	public class LandComposition {
		
		@SerializedName("name")	
	    public MultiLanguageText name;
		
		@SerializedName("square")
	    public long square;
		
	}
	
	public class FinancialRatios {
		
		@SerializedName("name")	
	    public MultiLanguageText name;
		
		@SerializedName("value")
	    public long value;
		
	}

	public class Restriction {
		
		@SerializedName("end")	
	    public long end;
		
		@SerializedName("name")
	    public MultiLanguageText name;
		
		@SerializedName("start")
	    public long start;
		
	}
	
	public class Land {

		@SerializedName("address")
	    public MultiLanguageText address;
	    
		@SerializedName("cadastralNumber")
	    public String cadastralNumber;
	    
		@SerializedName("dateBeginning")
	    public long dateBeginning;
	    
		@SerializedName("dateTermination")
	    public long dateTermination;
	    
		@SerializedName("dateUpdate")
	    public long dateUpdate;
	    
		@SerializedName("divisible")
	    public MultiLanguageText divisible;
	    
		@SerializedName("landPart")
	    public long landPart;
	    
		@SerializedName("purpose")
	    public MultiLanguageText purpose;
		
		/**
		 * Each entry has its own start and end, so one plot can carry several restrictions over
		 * different periods.
		 */
		@SerializedName("restriction")
	    public Restriction[] restriction;
	    
		@SerializedName("right")
	    public MultiLanguageText right;
	    
		@SerializedName("square")
	    public long square;
		
	}

	public class Notification {
		
		@SerializedName("dateReceiving")
	    public long dateReceiving;
	    
		@SerializedName("dateTreatment")
	    public long dateTreatment;
	    
		@SerializedName("name")
	    public MultiLanguageText name;
	    
		@SerializedName("number")
	    public String number;
		
	}

    public class DeclarantFL {
    	
		@SerializedName("iin")
    	public long iin;
    	
		@SerializedName("name")
    	public String name;
    	
		@SerializedName("secondname")
    	public String secondname;
    	
		@SerializedName("surname")
    	public String surname;
    	
    }

    /**
     * This class picks no language itself; each reader chooses kaz or rus. If a key is absent from
     * the JSON, Gson leaves that object or array field null and long fields at 0, so check for
     * null before use.
     */
    public class MultiLanguageText  {
        
    	@SerializedName("kaz")
    	public String kaz;
    	
    	@SerializedName("rus")
    	public String rus;
        
    }

	private static final long serialVersionUID = 1L;

	@SerializedName("bondabilityValue")
    public int bondabilityValue;

	@SerializedName("bondabilityYear")
    public int bondabilityYear;
	
	@SerializedName("declarantFL")
    public DeclarantFL declarantFL;
	
	/**
	 * This field is a single string, while declarantFL is a nested object with an IIN and name
	 * parts.
	 */
	@SerializedName("declarantUL")
    public String declarantUL;
	
	@SerializedName("financialRatios")
    public FinancialRatios[] financialRatios;
	
	@SerializedName("land")
    public Land land;
	
	@SerializedName("landComposition")
    public LandComposition[] landComposition;
	
	@SerializedName("notification")
    public Notification notification;
	
	/**
	 * Each entry pairs an earlier cadastral number with its changeDate value.
	 */
	@SerializedName("previousCadastralNumber")
    public CadastralInformation[] previousCadastralNumber;
	
}
