/*
 * Keeps a process-wide list of selected Profile objects in a static Vector, which can be read,
 * appended to, trimmed by index or cleared.
 */
package com.lantazo.ring.ui.group;

import com.lantazo.baseclasses.Profile;

import java.util.Vector;

public class SelectedFriends {
    public static Vector<Profile> selectedFriends = new Vector<Profile>();

    public static Vector<Profile> getAllSelectedFriend() {
        // Returns the shared Vector itself, so changes made by callers show in the list.
        return selectedFriends;
    }

    public static void addFriendObject(Profile obj) {
        selectedFriends.addElement(obj);

    }

    public static void removeElements(int i) {
        // An out-of-range index throws, and the exception is caught, leaving the list unchanged.
        try {
            selectedFriends.remove(i);
        } catch (Exception e) {
        }
    }

    public static void removeAllElements() {
        try {
            selectedFriends.removeAllElements();
        } catch (Exception e) {
        }
    }

}
