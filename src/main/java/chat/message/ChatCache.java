/*
 * Holds process-wide chat state behind one lazily created instance. Static concurrent maps keyed
 * by friend id hold status, packet ids and messages, and a private map keyed by message id holds
 * message DTOs. The block and permission collections are instance fields that are built on first
 * access.
 */
package chat.message;

import app.chat.FriendProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatCache {
	
	
	private static ChatCache instance;
	public static Map<Long, Integer> friendStatusMap = new ConcurrentHashMap<Long, Integer>();
	public static Map<Long, ArrayList<String>> friendPacketIds = new ConcurrentHashMap<Long, ArrayList<String>>();
	public static Map<Long, ArrayList<ChatMessageDTO>> friendMessages = new ConcurrentHashMap<Long, ArrayList<ChatMessageDTO>>();
 
	private static Map<String, ChatMessageDTO> chatMessageDTOs = new ConcurrentHashMap<String, ChatMessageDTO>();
 
	private Map<Long, FriendProfile> blockFriendMap;
	private Set<String> blockByFriendList;
	private Map<Long, Integer> friendPermission;
	
	private ChatCache() {

	}

	/**
	 * The second null check inside the lock keeps two first callers that race here from each
	 * building an instance.
	 */
	public static ChatCache getInstance() {
		if (instance == null) {
			synchronized (ChatCache.class) {
				if (instance == null) {
					instance = new ChatCache();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the set on the first call and returns that same set on every later call.
	 * Synchronization makes concurrent first callers share one set.
	 */
	public synchronized Set<String> blockByFriendListMap() {
		if (blockByFriendList == null) {
			blockByFriendList = new HashSet<String>();
		}
		return blockByFriendList;
	}

	public synchronized Map<Long, FriendProfile> getBlockFriendMap() {
		if (blockFriendMap == null) {
			blockFriendMap = new ConcurrentHashMap<Long, FriendProfile>();
		}
		return blockFriendMap;
	}

	public synchronized Map<Long, Integer> getFriendPermission() {
		if(friendPermission == null){
			friendPermission = new ConcurrentHashMap<>();
		}
		return friendPermission;
	}

	/**
	 * Returns the removed DTO, or null if the id had none. A null id throws, as ConcurrentHashMap
	 * rejects null keys.
	 */
	public ChatMessageDTO removeChatMessageDTO(String messageId){
		return chatMessageDTOs.remove(messageId);
	}

	/**
	 * Replaces any DTO already stored under the same id. A null id or DTO throws
	 * NullPointerException.
	 */
	public void setChatMessageDTO(String messageId, ChatMessageDTO chatMessageDTO){
		chatMessageDTOs.put(messageId,chatMessageDTO);
	}

  
}
