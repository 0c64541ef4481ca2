/*
 * Starts the program by opening the main window with its title.
 */
package jpeg;

import jpeg.view.Window;

public class Main {

	public static void main(String[] args) {
	    new Window("JPEG Encoder and Decoder");
	}
	
}
