package com.dravonex.my_secure_notes;

public class MyPersonalDataCat {

	public int id;
	public String title;
	public int icon;
	
	public int fixed_rec;
	public String field2;
	
	public MyPersonalDataCat(){
		
	}
	
	public MyPersonalDataCat(int id, String tit, int icon, int first, String field2){
		this.id=id;
		this.title=tit;
		this.icon=icon;
		this.fixed_rec=first;
		this.field2=field2;
	}
	
}
