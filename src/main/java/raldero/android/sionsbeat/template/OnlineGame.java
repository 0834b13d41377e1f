/*
 * Keeps the remote players of an online game and ranks them together with the local player from
 * Client. setting turns a packet into Player objects, reusing players already known by name, then
 * replaces the list and gives every player, the local one included, a rank by score. Every access
 * locks on the list.
 */
package raldero.android.sionsbeat.template;

import java.util.ArrayList;

import raldero.android.sionsbeat.network.Client;

public class OnlineGame {
	private ArrayList<Player> array = new ArrayList<Player>();
	public OnlineGame(){}
	/**
	 * Each entry of temp is {name, accuracy, score}. A player already known by name is reused
	 * with the packet's fields. temp is overwritten in place with the Player objects.
	 */
	public void setting(Object[] temp){
		synchronized (array) {
			Object[] o;
			Player player;
			int i;
			for(i=0;i<temp.length;i++){
				o = (Object[])temp[i];
				player = getPlayer(o[0]);
				if(player==null){
					player = new Player();
					player.setName((String)o[0]);
				}
				player.setAccuracy((Integer)o[1]);
				player.setScore((Integer)o[2]);
				temp[i] = player;
			}
			
			array.clear();
			// Slot 0 holds the local player, who is ranked but never added to array, so size
			// counts only remote players.
			Player[] ranked = new Player[temp.length+1];
			ranked[0] = Client.get().getPlayer();
			int num=1;
			for(Object s:temp){
				array.add((Player)s);
				ranked[num++] = (Player)s;
			}
			// Sorts by descending score, and ranks start at 0: scores of 700, 500 for the local
			// player and 300 get ranks 0, 1 and 2.
			for(i=0;i<ranked.length;i++) for(int j=i+1;j<ranked.length;j++) if(ranked[i].getScore()<ranked[j].getScore()){
				player = ranked[i];
				ranked[i] = ranked[j];
				ranked[j] = player;
			}
			System.out.println("Setting Temps "+ranked.length+" / "+array.size());
			
			for(i=0;i<ranked.length;i++) ranked[i].setRank(i);
		}
	}
	public Player getPlayer(Object name){
		synchronized (array) {
			for (int i = 0; i < array.size(); i++) {
				Player player = array.get(i);
				if (player != null) {
					if (player.getName().equals(name)) {
						return player;
					}
				}
			}
			return null;
		}
	}
	public Player[] getAllPlayer(){
		synchronized (array) {
			return array.toArray(new Player[array.size()]);
		}
	}
	public int size(){
		synchronized (array) {
			return array.size();
		}
	}
}
