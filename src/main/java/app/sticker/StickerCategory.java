/*
 * Serializable holder for one sticker category's ids, rank, texts, image names, colours, price and
 * download flags, filled through setters and read through getters. Several getters return a
 * default when the field is unset, so callers get a usable file name or colour even for sparse
 * data.
 */
package app.sticker;

import android.text.TextUtils;

import java.io.Serializable;

public class StickerCategory implements Serializable{
	int clientId, categoryId,rank;
	String name, banner, description, icon, detailsImage;
	String themeColor, textColor;
	float price;
	/**
	 * New categories count as free and not downloaded until a setter says otherwise.
	 */
	boolean free = true;
	boolean downloaded = false;
	boolean newCategory;
	
	public StickerCategory() {
		
	}

	public String getCgBnrImg() {
		// Only null triggers the default; an empty string is returned as is.
		if(banner == null) {
			return "banner.png";
		} else {
			return banner;
		}
	}
	
	public String getDcpn() {
		return description;
	}

	public boolean getDownloaded(){
		return downloaded;
	}

	public String getDtlImg() {
		if(detailsImage == null) {
			return "details.png";
		} else {
			return detailsImage;
		}
	}

	public String getIcn() {
		if(icon == null) {
			return "icon.png";
		} else {
			return icon;
		}
	}

	public float getPrz() {
		return price;
	}

	public int getRnk() {
		return rank;
	}

	public String getThmColor() {
		if(themeColor == null) {
			return "ffffff";
		} else {
			return themeColor;
		}
	}

	public String getTxtColor() {
		// Unlike the other colour and image getters, this one also falls back on an empty string,
		// not just null.
		if (TextUtils.isEmpty(textColor)) {
			return "00D24B";
		} else {
			return textColor;
		}
	}

	public int getsClId() {
		return clientId;
	}

	public int getsCtId() {
		return categoryId;
	}

	public String getsctName() {
		return name;
	}

	public boolean isCgNw() {
		return newCategory;
	}

	public boolean isFree() {
		return free;
	}

	public void setCgBnrImg(String banner) {
		this.banner = banner;
	}

	public void setCgNw(boolean isNew){
		newCategory = isNew;
	}

	public void setDcpn(String description) {
		this.description = description;
	}

	public void setDownloaded(boolean downloaded){
		this.downloaded = downloaded;
	}
	public void setDtlImg(String dtlImg) {
		this.detailsImage = dtlImg;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setIcn(String icn) {
		this.icon = icn;
	}

	public void setPrz(float prz) {
		this.price = prz;
	}

	public void setRnk(int rnk) {
		this.rank = rnk;
	}

	public void setTxtColor(String txtColor) {
		this.textColor = txtColor;
	}

	public void setsClId(int sClId) {
		this.clientId = sClId;
	}

	public void setsCtId(int sCtId) {
		this.categoryId = sCtId;
	}

	public void setsctName(String sctName) {
		this.name = sctName;
	}

	public void setthmColor(String thmColor) {
		this.themeColor = thmColor;
	}

	/**
	 * Reads no field: the same file name is returned for every category.
	 */
	public String getSbanner() {
		return "sbanner.png";
	}
}
