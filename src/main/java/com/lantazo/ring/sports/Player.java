/*
 * Holds one squad player's id, name, profile image path, captain and keeper flags and role digits.
 * The role digits are joined into a key that picks a display label from a static map. That map is
 * built once, from the player_role string array, the first time any Player is constructed.
 */
package com.lantazo.ring.sports;

import com.lantazo.ring.App;
import com.lantazo.ring.sports.model.ScoreItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import java.util.HashMap;

public class Player implements ScoreItem {
    private String playerId;
    private String name;
    private String profileImagePath = "";
    private boolean keeper;
    private boolean captain;
    /**
     * Shared by every Player and filled only while still null; maps role keys such as "100" to
     * labels, read from resource entries of the form key=label.
     */
    private static HashMap<String, String> roleMap;
    private String roleKey;
    private int[] roles;

    public Player(String playerId) {
        name = "";
        roleKey = "";
        this.playerId = playerId;
        roles = new int[3];
        if (roleMap == null) {
            roleMap  = new HashMap<>();

            String[] valuesStrings = App.getContext().getResources().getStringArray(R.array.player_role);
            for (int i=0; i < valuesStrings.length; i++) {
                String[] items = valuesStrings[i].split("=");
                // Entries without an equals sign are skipped, and only the first two parts of a
                // split are used.
                if (items.length > 1) {
                    roleMap.put(items[0], items[1]);
                }
            }
        }
    }

    /**
     * Joins the role digits in order, so roles {1,0,1} give the key "101"; it must run after roles
     * change for getRole to see them.
     */
    private void computeRoleKey() {
        roleKey = "";
        for (int i=0; i < roles.length; i++) {
            roleKey += roles[i];
        }
        roleKey = roleKey.trim();
    }

    public String getName() {
        return name;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getProfileImageWithPrefix() {
        return ServerUrls.getImageServerBaseUrl() + profileImagePath;
    }

    /**
     * Falls back to the "100" label when the key has no entry, which includes the empty key a
     * player has before setRoles is called.
     */
    public String getRole(){
        if (roleMap.containsKey(roleKey)) {
            return roleMap.get(roleKey);
        }
        return roleMap.get("100");
    }

    public boolean isCaptain() {
        return captain;
    }

    public boolean isKeeper() {
        return keeper;
    }

    public void setIsCaptain(boolean value) {
        this.captain = value;
    }

    public void setIsKeeper(boolean value) {
        this.keeper = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImage(String path) {
        this.profileImagePath = path;
    }

    public void setRoles(int[] roleArray) {
        this.roles = roleArray;
        computeRoleKey();
    }

    public void setShortName(String name) {
        // short name is not stored
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
