package raldero.android.sionsbeat.system;

/**
 * 게임시스템 클래스를 다형성에 의해 동시에 쓸 수 있도록 해줌
 *
 */
public interface GameInterface {
	public void StartUp();
	
	public void WaitUp();
	
	public void End();
	
	/**
	 * 터치 좌표값을 전달한다.
	 * @param x : 입력 X 좌표
	 * @param y : 입력 Y 좌표
	 */
	public void onTouch(int x ,int y);
}
