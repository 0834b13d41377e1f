package raldero.android.sionsbeat.template;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SImageTest {
	/** A stream holding the text format, not a bitmap, gives its size and drawing commands. */
	@Test
	public void textImageFromStreamKeepsItsCommands() {
		SImage img = new SImage(new ByteArrayInputStream("200,100\n2,0xFFFF0000,0,0,50,50\n0,0xFF000000,10,20,12,Hi\n".getBytes()));
		assertEquals(200, img.Width());
		assertEquals(2, ((List<?>) img.getObject()).size());
	}
}
