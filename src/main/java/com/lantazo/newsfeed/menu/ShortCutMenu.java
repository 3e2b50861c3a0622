/*
 * Stores a shortcut menu's label, which is read and written through getName and setName.
 */
package com.lantazo.newsfeed.menu;

public class ShortCutMenu{
	private String label;				// Menu Text
	
	public String getName() {
		return label;
	}
	public void setBtnBgColor(String btnBgColor) {
	}
	public void setBtnTxtColor(String btnTxtColor) {
	}
	public void setBtnType(int btnType) {
	}
	public void setIntrvl(int intrvl) {
	}
	public void setName(String label) {
		this.label = label;
	}
	public void setOrder(int order) {
	}
	public void setType(int type) {
	}
}
