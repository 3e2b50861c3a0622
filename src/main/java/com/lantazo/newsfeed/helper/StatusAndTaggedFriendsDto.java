/*
 * Holds a status text with the tagged friends' names cut out, plus a FriendTagInfo list recording
 * where each name belongs. The Editable factory builds it by deleting each tagged span from the
 * editor text and noting its position. getFullStatus reverses that by inserting each trimmed full
 * name back at its stored index. checkIsEqual compares status text and tagged user ids in list
 * order, and isEmpty treats any tag as content even when the text is blank.
 */
package com.lantazo.newsfeed.helper;

import android.text.Editable;

import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.ShareHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StatusAndTaggedFriendsDto implements Serializable {

    private String status = "";
    private ArrayList<FriendTagInfo> statusFriendTagInfoDTOs = new ArrayList<>();

    /**
     * The constructor is private, so instances come only from the static factories, which start
     * both fields non-null.
     */
    private StatusAndTaggedFriendsDto() {

    }


    /**
     * When both sides have tags, they match only if the statuses are equal and the tag lists are
     * the same length with the same userTableId at each index; start indices and names are not
     * compared. When neither side has tags, only the statuses are compared. A tagged object never
     * equals an untagged one.
     */
    public boolean checkIsEqual(StatusAndTaggedFriendsDto rightSideDto) {

        if (rightSideDto == null) {
            return false;
        }

        if (this == rightSideDto) {
            return true;
        }

        if (this.hasTaggedFriends() && rightSideDto.hasTaggedFriends()) {

            if (this.getStatus().equals(rightSideDto.getStatus())
                    && this.getStatusFriendTagInfoDTOs().size() == rightSideDto.getStatusFriendTagInfoDTOs().size()) {
                for (int i = 0; i < this.getStatusFriendTagInfoDTOs().size(); i++) {
                    if (this.getStatusFriendTagInfoDTOs().get(i).getUserTableId() != rightSideDto.getStatusFriendTagInfoDTOs().get(i).getUserTableId()) {
                        return false;
                    }
                }
                return true;
            }
        } else if (!this.hasTaggedFriends() && !rightSideDto.hasTaggedFriends()) {
            return this.getStatus().equals(rightSideDto.getStatus());
        }

        return false;
    }


    /**
     * Returns "" when isEmpty is true, or when any step throws, such as an insert at an index past
     * the current text; the exception is logged rather than propagated. The tag list is sorted in
     * place first, so calling this reorders the list that getStatusFriendTagInfoDTOs exposes.
     */
    public String getFullStatus() {
        try {
            if (!this.isEmpty()) {
                if (status == null) {
                    status = "";
                }
                int statusLen = status.length();
                Editable str = TextViewUtils.getEditableFromString(status);
                if (statusFriendTagInfoDTOs != null) {
                    Collections.sort(statusFriendTagInfoDTOs, new FriendTagInfo.StartIndexComparator());
                    for (FriendTagInfo friendTagInfo : statusFriendTagInfoDTOs) {
                        // The index is checked against the status length before any insertion, so
                        // a tag starting beyond that length is skipped.
                        if (friendTagInfo.getStartIndex() <= statusLen) {
                            str.insert(friendTagInfo.getStartIndex(), friendTagInfo.getFullName().trim());
                        }
                    }
                }
                return str.toString();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("StatusAndTaggedFriendsDto", e);
        }
        return "";
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the live list, so a caller's changes to it change this object.
     */
    public ArrayList<FriendTagInfo> getStatusFriendTagInfoDTOs() {
        return statusFriendTagInfoDTOs;
    }

    public boolean hasTaggedFriends() {
        return statusFriendTagInfoDTOs != null && statusFriendTagInfoDTOs.size() != 0;
    }

    /**
     * Counts as empty only when there are no tags and the status is null or whitespace; a single
     * tag with status "" still counts as content.
     */
    public boolean isEmpty() {
        ArrayList<FriendTagInfo> statusFriendTagInfoDTOs = this.statusFriendTagInfoDTOs;
        return statusFriendTagInfoDTOs == null || statusFriendTagInfoDTOs.size() == 0
                ? (status == null ? true : status.trim().isEmpty())
                : false;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void sortFriendTagInfoDTOs() {
        if (!isEmpty() && statusFriendTagInfoDTOs != null) {
            Collections.sort(statusFriendTagInfoDTOs, new FriendTagInfo.StartIndexComparator());
        }
    }

    @Override
    public String toString() {
        return "StatusAndTaggedFriendsDto{" +
                "status='" + status + '\'' +
                ", statusFriendTagInfoDTOs=" + statusFriendTagInfoDTOs +
                '}';
    }

    public static StatusAndTaggedFriendsDto getStatusAndTaggedFriendsDto(String status) {
        StatusAndTaggedFriendsDto statusAndTaggedFriendsDto = new StatusAndTaggedFriendsDto();
        statusAndTaggedFriendsDto.status = status;
        return statusAndTaggedFriendsDto;
    }

    /**
     * Copies the caller's elements into this object's own list before sorting, so the caller's
     * list keeps its order; a null list makes addAll throw.
     */
    public static StatusAndTaggedFriendsDto getStatusAndTaggedFriendsDto(String status, ArrayList<FriendTagInfo> statusFriendTagInfoDTOs) {
        StatusAndTaggedFriendsDto statusAndTaggedFriendsDto = new StatusAndTaggedFriendsDto();
        statusAndTaggedFriendsDto.status = status;
        statusAndTaggedFriendsDto.statusFriendTagInfoDTOs.addAll(statusFriendTagInfoDTOs);
        Collections.sort(statusAndTaggedFriendsDto.statusFriendTagInfoDTOs, new FriendTagInfo.StartIndexComparator());
        return statusAndTaggedFriendsDto;
    }


    /**
     * Mutates statusEditable by deleting the text of every TaggedStyleSpan, so afterwards the
     * caller's editable holds only the untagged text.
     */
    public static StatusAndTaggedFriendsDto getStatusAndTaggedFriendsDto(Editable statusEditable) {
        StatusAndTaggedFriendsDto statusAndTaggedFriendsDto = new StatusAndTaggedFriendsDto();
        statusAndTaggedFriendsDto.status = "";
        statusAndTaggedFriendsDto.statusFriendTagInfoDTOs = new ArrayList<>();
        ShareHelper.debugLog("StatusAndTaggedFriendsDto", "statusEditable  len = " + statusEditable.length() + " = " + statusEditable.toString());

        if (statusEditable != null) {
            ShareHelper.errorLog("StatusAndTaggedFriendsDto", "getStatusAndTaggedFriendsDto  len " + statusEditable.length());

            FeedMultiAutoCompleteTextView.TaggedStyleSpan[] taggedStyleSpans = statusEditable.getSpans(0, statusEditable.toString().length(), FeedMultiAutoCompleteTextView.TaggedStyleSpan.class);
            ShareHelper.errorLog("StatusAndTaggedFriendsDto", "getStatusAndTaggedFriendsDto  len1 " + taggedStyleSpans.length);

            ArrayList<FeedMultiAutoCompleteTextView.TaggedStyleSpan> taggedStyleSpanArrayList;

            if ((taggedStyleSpans != null) && (taggedStyleSpans.length > 0)) {
                taggedStyleSpanArrayList = new ArrayList<>(Arrays.asList(taggedStyleSpans));
            } else {
                taggedStyleSpanArrayList = new ArrayList<>();
            }


            for (FeedMultiAutoCompleteTextView.TaggedStyleSpan taggedStyleSpan : taggedStyleSpanArrayList) {
                // Stores each span's current position on the span before sorting, so the spans
                // carry their positions into TaggedSpanComparator.
                taggedStyleSpan.setStartIndex(statusEditable.getSpanStart(taggedStyleSpan));
                ShareHelper.errorLog("StatusAndTaggedFriendsDto", "getStatusAndTaggedFriendsDto "
                        + taggedStyleSpan.getFriendTagInfoDTO().getFullName() + " " + taggedStyleSpan.getFriendTagInfoDTO().getUserTableId() + " " + taggedStyleSpan.startIndex);


            }

            Collections.sort(taggedStyleSpanArrayList, new FeedMultiAutoCompleteTextView.TaggedSpanComparator());

            // remove each tagged name from the text and remember where it started
            for (FeedMultiAutoCompleteTextView.TaggedStyleSpan taggedStyleSpan : taggedStyleSpanArrayList) {
                // Positions are read again here because each earlier replace shortens the text.
                // The index stored for a tag is therefore its position after every tag processed
                // before it has been removed, so the comparator's order decides what each stored
                // index means.
                taggedStyleSpan.setStartIndex(statusEditable.getSpanStart(taggedStyleSpan));
                int start = statusEditable.getSpanStart(taggedStyleSpan);
                int end = statusEditable.getSpanEnd(taggedStyleSpan);

                ShareHelper.errorLog("StatusAndTaggedFriendsDto", statusEditable.length() + " = " + start + " : " + end);
                taggedStyleSpan.getFriendTagInfoDTO().setStartIndex(start);
                statusAndTaggedFriendsDto.statusFriendTagInfoDTOs.add(taggedStyleSpan.getFriendTagInfoDTO());
                // Deleting this range drops the name from the stored status, leaving the
                // FriendTagInfo as its only record.
                statusEditable.replace(start, end, "");
                ShareHelper.errorLog("StatusAndTaggedFriendsDto", "getStatusAndTaggedFriendsDto"
                        + " " + taggedStyleSpan.getFriendTagInfoDTO().getFullName() + " " + taggedStyleSpan.getFriendTagInfoDTO().getUserTableId() + " " + start);
                ShareHelper.debugLog("StatusAndTaggedFriendsDto", "statusEditable.replace len = " + statusEditable.length() + " = " + statusEditable.toString());
            }

            // With tags, the text is kept untrimmed, since trimming leading whitespace would shift
            // the stored start indices. Without tags, it is trimmed and any run of four or more
            // line breaks becomes three CRLFs, so "a\n\n\n\n\nb" becomes "a\r\n\r\n\r\nb".
            if ((taggedStyleSpans != null) && (taggedStyleSpans.length > 0)) {
                statusAndTaggedFriendsDto.status = statusEditable.toString();
            } else {

                statusAndTaggedFriendsDto.status = statusEditable.toString().trim().replaceAll("(\r?\n){4,}", "\r\n\r\n\r\n");
            }
            ShareHelper.debugLog("StatusAndTaggedFriendsDto", "statusEditable  last=" + statusAndTaggedFriendsDto.status);
            // If trimming left nothing, as with input "  \n", the untrimmed text is kept instead,
            // so a whitespace-only status is stored as typed.
            if (statusAndTaggedFriendsDto.status.equalsIgnoreCase("")) {
                statusAndTaggedFriendsDto.status = statusEditable.toString();
            }
        }

        return statusAndTaggedFriendsDto;
    }


}
