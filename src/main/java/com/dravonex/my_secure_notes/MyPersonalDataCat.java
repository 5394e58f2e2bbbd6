/*
 * Plain holder for one category row, filled field by field by getAllCat or all at once by the
 * five-argument constructor.
 */
package com.dravonex.my_secure_notes;

public class MyPersonalDataCat {

	public int id;
	public String title;
	public int icon;
	
	public int fixed_rec;
	public String field2;
	
	public MyPersonalDataCat(){
		
	}
	
	public MyPersonalDataCat(int id, String title, int icon, int fixed_rec, String field2){
		this.id=id;
		this.title=title;
		this.icon=icon;
		this.fixed_rec=fixed_rec;
		this.field2=field2;
	}
	
}
