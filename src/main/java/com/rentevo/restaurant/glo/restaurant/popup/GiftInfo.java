/*
 * Holds one gift record: the gift, sender and receiver ids, its kind, type and state, a name root,
 * the send time as text and the neighbor restaurant's name. The constructor copies each argument
 * into its public field unchanged.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

public class GiftInfo {
    public int giftId;
    public int giftKind;
    public String giftNameRoot;
    public int giftType;
    public int receiverId;
    public String sendTime;
    public int senderId;
    public int state;
    public String neighbor_restaurant_name;
    
    public GiftInfo( int gift_id, int gift_kind, String  gift_name, int type, int receiver_id, String send_time, int sender_id, int state, String pNeighbor_restaurant_name) {
        giftId = gift_id;
        giftKind = gift_kind;
        giftNameRoot = gift_name;
        giftType = type;
        receiverId = receiver_id;
        sendTime = send_time;
        senderId = sender_id;
        this.state = state;
        neighbor_restaurant_name = pNeighbor_restaurant_name;
    }
    
}
