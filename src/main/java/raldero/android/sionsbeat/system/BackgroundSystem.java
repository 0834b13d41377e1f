/*
 * Loads images and animations into public fields, all of them in the constructor. get builds one
 * shared instance on its first call and returns that same one afterwards, so loading happens once
 * when callers go through get.
 */
package raldero.android.sionsbeat.system;

import raldero.android.sionsbeat.animation.CustomAnimation;
import raldero.android.sionsbeat.gui.GuiInterface;
import raldero.android.sionsbeat.template.SImage;

public class BackgroundSystem {
	
	public static BackgroundSystem instance;
	
	/** 선곡 테두리 이미지 */
	public SImage border;
	/** 선곡 정보 이미지 */
	public SImage Info;
	/** 선곡 정보창의 자켓이미지 */
	public CustomAnimation infoBackground;
	/** 선곡 배경 애니매이션 */
	public CustomAnimation menuBackground;
	/** 게임 시작 준비 이미지 */
	public SImage MusicStartup;
	/** 메뉴 백버튼 이미지 */
	public SImage back;
	/** Excellent Image */
	public SImage excellent;
	
	/**
	 * Indexed by digit: slot i holds the image loaded as num_i.
	 */
	public SImage[] Number = new SImage[10];	
	/**
	 * Each of these arrays holds two images, loaded under the name with the suffix _0 and _1.
	 */
	public SImage[] ready = new SImage[2]; 
	public SImage[] go = new SImage[2];
	public SImage[] clear = new SImage[2];
	public SImage[] failed = new SImage[2];
	public SImage[] fullcombo = new SImage[2];
	
	public static BackgroundSystem get(){
		if(instance == null){
			// Created lazily, so nothing loads until the first call.
			instance = new  BackgroundSystem();
		}
		return instance;
	}
	
	public BackgroundSystem(){
		// Prints a message each time the constructor runs.
		System.out.println("BackgroundSystem Load");
		border = GuiInterface.getImageResourceFolder("border",480, 500);
		Info = GuiInterface.getImageResource("index",480, 174);		
		infoBackground = new CustomAnimation(0, "resource/infobackground/", 480, 300);
		excellent = GuiInterface.getImageResourceFolder("excellent",480, 500);
		
		menuBackground = new CustomAnimation(0, "resource/menubackground/", 480, 500);
		// Set at y 300, the same figure given to infoBackground as its second size value.
		menuBackground.setY(300);
		
		MusicStartup = GuiInterface.getImageResourceFolder("startup",100, 100);
		
		back = GuiInterface.getImageResourceFolder("menu_back",100, 100);
		for(int i = 0; i <10;i++)
			Number[i] = GuiInterface.getImageResourceFolder("num_"+i,40, 55);
		
		// Both images of each pair get the same size values.
		ready[0] = GuiInterface.getImageResourceFolder("ready_0",388, 106);
		ready[1] = GuiInterface.getImageResourceFolder("ready_1",388, 106);
		go[0] = GuiInterface.getImageResourceFolder("go_0",150, 84);
		go[1] = GuiInterface.getImageResourceFolder("go_1",150, 84);
		clear[0] = GuiInterface.getImageResourceFolder("clear_0",339, 84);
		clear[1] = GuiInterface.getImageResourceFolder("clear_1",339, 84);
		failed[0] = GuiInterface.getImageResourceFolder("failed_0",389, 84);
		failed[1] = GuiInterface.getImageResourceFolder("failed_1",389, 84);
		fullcombo[0] = GuiInterface.getImageResourceFolder("fullcombo_0",480, 73);
		fullcombo[1] = GuiInterface.getImageResourceFolder("fullcombo_1",480, 73);
	}
	
	
}
