/*
 * Gender filter values: boy, girl or any, identified by a numeric id.
 */
package ru.valvonex.child.data;

//Filter - Gender
public class Gender extends BaseEntity {

	private static final long serialVersionUID = -6505010316088164624L;
	private static final String DEF_ID="";
	
	public static final Gender BOY=new Gender(7,"Мальчик");
	public static final Gender GIRL=new Gender(8,"Девочка");
	public static final Gender ANY=new Gender(-1,"Любой");
	
	public String getId(){
		// The ANY entry (id -1) maps to the empty string, and the others map to their number as
		// text.
		return (Id==-1)?DEF_ID:String.valueOf(Id);
	}
	
	public static Gender getById(int id){
		// Any id other than 7 or 8 gives ANY; for example, 5 returns ANY.
		return (id==BOY.Id)?BOY:(id==GIRL.Id)?GIRL:ANY;
	}
	
	public Gender(int id, String title) {
		Id = id;
		Title = title;
	}

	public static boolean compare(Gender o1, Gender o2) {
		// Compares by Id only, so two separate objects with the same id count as equal.
		return o1.Id==o2.Id;
	}
}
