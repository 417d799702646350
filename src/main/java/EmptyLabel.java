import java.awt.Graphics;
import java.awt.Label;

public class EmptyLabel extends Label {
	public void paint(Graphics g) {
		// Do nothing.
	}
}
