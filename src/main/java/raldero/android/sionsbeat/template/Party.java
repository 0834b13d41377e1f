package raldero.android.sionsbeat.template;

import java.util.ArrayList;

import raldero.android.sionsbeat.network.Client;

public class Party{
	private boolean ownner;
	public boolean isOwnner() {
		return ownner;
	}
	public void setOwnner(boolean ownner) {
		this.ownner = ownner;
	}
	private ArrayList<Player> array = new ArrayList<Player>();
	public Party(){}
	/**
	 * Each entry of temp is {name, owner flag, accuracy}. A player already known by name is reused
	 * with the packet's fields. temp is overwritten in place with Player objects.
	 */
	public void setting(Object[] temp){
		synchronized(array){
			Object[] o;
			Player player;
			int i;
			ownner = false;
			for(i=0;i<temp.length;i++){
				o = (Object[])temp[i];
				player = getPlayer(o[0]);
				if(player==null){
					player = new Player();
					player.setName((String)o[0]);
				}
				player.setOwnner((Boolean)o[1]);
				player.setAccuracy((Integer)o[2]);
				if(player.isOwnner() && player.getName().equalsIgnoreCase(Client.get().getNickName())) ownner = true;
				temp[i] = player;
			}
			// move the party owner to the front
			for(i=0;i<temp.length;i++){
				player = (Player)temp[i];
				// Swaps rather than shifts, so the former first entry takes the owner's old slot.
				// Only the first owner found is moved.
				if(player.isOwnner()&&i>0){
					temp[i] = temp[0];
					temp[0] = player;
					break;
				}
			}
			
			array.clear();
			for(Object s:temp) array.add((Player)s);
		}
	}
	public Player getPlayer(Object name){
		synchronized(array){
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
		synchronized(array){
			return array.toArray(new Player[array.size()]);
		}
	}
	public int size(){
		synchronized(array){
			return array.size();
		}
	}
}
