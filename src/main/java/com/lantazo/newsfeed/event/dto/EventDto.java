/*
 * Holds one feed event read from a JSON object, together with the donation page or live-stream
 * room that its event type carries. getEventDtoFromJson creates the object with the caller's
 * request type and then fills the fields one key at a time. When a "data" object is present it
 * builds the nested DTO that matches the event type. Any exception stops the filling, and the
 * partly filled object is still returned.
 */
package com.lantazo.newsfeed.event.dto;

import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import org.json.JSONObject;

public class EventDto {
	private String eventId;
	private String name;
	private String coverImage;
	private long startTimeLong;
	private String startDate;
	private long endTimeLong;
	private String endDate;
	private String shortDescription;
	private String description;
	private String location;
	private long interestedPeopleCount;
	private long creatorUtId;
	private int eventCategoryId;
	private String eventCategoryName;
	private int privacy;
	private int status;
	private int requestType = 1;
	
	private int eventType;
	private DonationPageDTO donationPageDTO;
	private RoomDTO roomDTO;
	
	public EventDto(int requestType) {
		this.requestType  = requestType;
	}
	
	/**
	 * optString falls back to "" and optLong/optInt fall back to 0, but getInt("evntTyp") throws
	 * when that key is absent or not numeric. In that case the catch returns the object with only
	 * id, name and cover image set, and with the times, dates, creator and nested DTOs left at
	 * their defaults.
	 */
	public static EventDto getEventDtoFromJson(int requestType , JSONObject jsonObject){
		EventDto eventDto = new EventDto(requestType);
		try {
			eventDto.setId(jsonObject.optString(ApiKeys.entryId, ""));
			eventDto.setName(jsonObject.optString("name", ""));
			eventDto.setCoverImage(jsonObject.optString(ApiKeys.coverImage, ""));
	        eventDto.setEventType(jsonObject.getInt("evntTyp"));
	        eventDto.setStartTimeLong(jsonObject.optLong("startTimeLong"));
	        eventDto.setStartDate(jsonObject.optString("stDate", ""));
	        eventDto.setEndTimeLong(jsonObject.optLong("endTimeLong"));
	        eventDto.setEndDate(jsonObject.optString("endDate", ""));
	        eventDto.setCreatorUtId(jsonObject.optLong("onrId"));
	        eventDto.setEventOwnerType(jsonObject.optInt("onrTyp"));
	        
	        
	        // The nested object is read only for types 5 and 6. For any other type, or when "data"
	        // is absent, both getDonationPageDTO and getRoomDTO return null.
	        if(jsonObject.has("data")){
	        	JSONObject jsonData = jsonObject.getJSONObject("data");
	        	// 5: donation page, 6: live stream room
	        	switch (eventDto.getEventType()) {
				case 5:
					eventDto.setDonationPageDTO(DonationPageDTO.getDonationDtoFromJson(jsonData));
					
					break;
	
				case 6:
					eventDto.setRoomDTO(RoomDTO.getStreamDtoFromJson(jsonData));
					
					break;
				} 
	        }
		

		}catch (Exception e){
			
		}
		return eventDto;
	}
	
	/**
	 * Prefixes the stored cover path with the image server base URL. When the JSON had no cover
	 * image, the path is "" and the result is just the base URL.
	 */
	public String getCoverImageWithPrefix(){
		return ServerUrls.getImageServerBaseUrl() + coverImage;
	}
	
	public DonationPageDTO getDonationPageDTO() {
	
		return donationPageDTO;
	}

	public int getEventType() {
	
		return eventType;
	}
	public String getId() {
	
		return eventId;
	}

	public int getRequestType() {
	
		return requestType;
	}
	public RoomDTO getRoomDTO() {
	
		return roomDTO;
	}


	public void setCoverImage(String coverImage) {
	
		this.coverImage = coverImage;
	}
	
	public void setCreatorUtId(long creatorUtId) {
	
		this.creatorUtId = creatorUtId;
	}
	
	public void setDonationPageDTO(DonationPageDTO donationPageDTO) {
	
		this.donationPageDTO = donationPageDTO;
	}

	public void setEndDate(String endDate) {
	
		this.endDate = endDate;
	}

	public void setEndTimeLong(long endTimeLong) {
	
		this.endTimeLong = endTimeLong;
	}

	public void setEventType(int eventType) {
	
		this.eventType = eventType;
	}

	public void setId(String id) {
	
		this.eventId = id;
	}

	public void setName(String name) {
	
		this.name = name;
	}

	public void setRoomDTO(RoomDTO roomDTO) {
	
		this.roomDTO = roomDTO;
	}

	public void setStartDate(String startDate) {
	
		this.startDate = startDate;
	}

	public void setStartTimeLong(long startTimeLong) {
	
		this.startTimeLong = startTimeLong;
	}

	@Override
	public String toString() {
		// The output omits eventType, requestType and the nested donation and room objects.
		return "EventDto{" +
				"id='" + eventId + '\'' +
				", name='" + name + '\'' +
				", coverImage='" + coverImage + '\'' +
				", startTimeLong=" + startTimeLong +
				", startDate='" + startDate + '\'' +
				", endTimeLong=" + endTimeLong +
				", endDate='" + endDate + '\'' +
				", shortDescription='" + shortDescription + '\'' +
				", description='" + description + '\'' +
				", location='" + location + '\'' +
				", interestedPeopleCount=" + interestedPeopleCount +
				", creatorUtId=" + creatorUtId +
				", eventCategoryId=" + eventCategoryId +
				", eventCategoryName='" + eventCategoryName + '\'' +
				", privacy=" + privacy +
				", status=" + status +
				'}';
	}

	public void setEventOwnerType(int eventOwnerType) {
	}
}
