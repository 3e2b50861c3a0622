/*
 * Callback contract that delivers a batch of member profiles with a text value and, separately, a
 * count.
 */
package app.chat.listener;

import com.lantazo.baseclasses.Profile;

import java.util.ArrayList;

public interface MemberListListener {
    void addMemBer(ArrayList<Profile> members, String text);

    void setCount(int count);
}
