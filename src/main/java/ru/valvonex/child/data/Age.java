/*
 * Age filter values: four fixed instances keyed by Id, a lookup from an int Id, and a comparison
 * by Id rather than by reference.
 */
package ru.valvonex.child.data;

//Filter - Age
public class Age extends BaseEntity {

	private static final long serialVersionUID = 4119528265717044921L;
	private static final String DEF_ID="";

	public static final Age AGE_6=new Age(6,"До 6 лет");
	public static final Age AGE_12=new Age(12,"От 7 до 12 лет");
	public static final Age AGE_16=new Age(16,"От 13 до 16 лет");
	public static final Age AGE_ANY=new Age(-1,"Любой возраст");

	/**
	 * ANY, with Id -1, gives an empty string, so the age param is left out of the query.
	 */
	public String getId(){
		return (Id==-1)?DEF_ID:String.valueOf(Id);
	}

	/**
	 * Any id other than 6, 12 or 16 (the unset -2 too) falls back to ANY.
	 */
	public static Age getAgeById(int id){
		// Example: 12 gives AGE_12, while 7 or -2 gives AGE_ANY.
		return (id==AGE_6.Id)?AGE_6:(id==AGE_12.Id)?AGE_12:(id==AGE_16.Id)?AGE_16:AGE_ANY;
	}

	public Age(int id, String title) {
		super(id, title);
	}

	public static boolean compare(Age o1, Age o2) {
		// Compares only Id, so two Age objects with the same Id but different titles count as
		// equal. A null argument throws.
		return o1.Id==o2.Id;
	}
}
