/*
 * A user review: avatar, user name, date as text and the user's rating.
 */
package ru.valvonex.child.data;

public class Review extends BaseEntity {

	private static final long serialVersionUID = 1308314822262251418L;

	public String avatar;
	public String userName;
	public String date;
	public double userRate;

}
