import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

class ServerTree extends Canvas implements Runnable {
  ServerEntry[] slides;          // Information about each slide
  int index = 0;       // The current slide
  Thread thread;       // The thread that alternates the slides
  boolean redrawPending = true;    // True if the window should be cleared
  Dimension canvasSize = new Dimension();  // The width and height of the panel
  int imageX,imageY; // The location of the current image
  Color background;    // The background color
  Frame frame;       // The window containing the panel
  int totalWidth = 0;      // The sum of the widths of all the images
  int slideCount = 0;    // The number of slides
  int[] slideLeft = new int[10];    // Left edge of each slide in its holding area
  int[] slideTop = new int[10];     // Top edge of each slide
  int[] slideRight = new int[10];   // Right edge of each slide
  int[] slideBottom = new int[10];  // Bottom edge of each slide

  Image[] buffers = new Image[10];      // Offscreen images of each slide
  Graphics[] bufferGraphics = new Graphics[10]; // Graphics of slide buffers
  Dimension lastSize = null;

  void stopThread(){
    thread.stop();
  }
  
  public boolean mouseEnter(Event evt,int x,int y){
    if (!irc.slideShowMode) return true;
    
    frame.setCursor(Frame.HAND_CURSOR);
    return true;
  }

  void ensureBuffer(Dimension dim, int i){
    if (lastSize == null ||
        (lastSize.width != dim.width || lastSize.height != dim.height)){
      lastSize = dim;
      buffers[i] = createImage(dim.width, dim.height);
      if (buffers[i] != null)
        bufferGraphics[i] = buffers[i].getGraphics();
    }
  }
  
  public boolean mouseExit(Event evt,int x,int y){
    if (!irc.slideShowMode) return true;
    
    frame.setCursor(Frame.DEFAULT_CURSOR);
    return true;
  }
  
  ServerTree(ServerEntry[] slides,Color background,Frame frame) {
    int index=0; // The index of the tallest image
    int maxHeight = 0;    // The height of the tallest image

    this.slides = slides;
    this.frame=frame;
    
    this.background=background;
    // Set up the panel's background color
    if (this.background!=null)
      setBackground(this.background);
    // Create a thread that alternates the slides
    thread = new Thread(this);
    thread.start();
    // If a minimum height has been specified, use it
    if (irc.slideHeight != 0)
      maxHeight = irc.slideHeight;
    // Otherwise find the tallest image
    if (irc.slideHeight == 0 || Flags.alternate)
      for(int c=0;c<10;c++) {
        if (slides[c] != null)
          if (slides[c].getHeight() > maxHeight) {
            maxHeight = slides[c].getHeight();
            index = c;
          }
      }
    // Set the size of the panel to the size of the tallest image
    setSize(slides[index].getWidth(), maxHeight);

    // Pause briefly
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
    }
    // When all slides are shown side by side....
    if (!irc.slideShowMode)
      // For each slide....
      for(int i=0;i<10;i++) {
        if (slides[i] != null) {
          totalWidth += slides[i].image.getWidth(this);
          slideCount++;
        }
      }
  }
  
  public void paint(Graphics g) {
    canvasSize = getPreferredSize();
    // If the background has to be cleared, clear it
    if (redrawPending) {
      redrawPending = false;
      if (background != null)
        g.setColor(background);
      g.fillRect(0, 0, canvasSize.width, canvasSize.height);
    }
    // Show only the current slide
    if (irc.slideShowMode){
      ensureBuffer(canvasSize, index);
      if (buffers[index] == null){
        buffers[index] = createImage(canvasSize.width, canvasSize.height);
        bufferGraphics[index] = buffers[index].getGraphics();
      }
      // Use double buffering, centering the image
      imageX=(canvasSize.width-slides[index].image.getWidth(this))/2;
      imageY=(canvasSize.height-slides[index].image.getHeight(this))/2;
      if (imageX<0) imageX=0;
      if (imageY<0) imageY=0;
      bufferGraphics[index].drawImage(slides[index].image, imageX,imageY,this);
      g.drawImage(buffers[index], 0, 0, this);
      return;
    }
    // Paint each slide side by side
    int x = 0;
    if (canvasSize.width > totalWidth)
      x = (canvasSize.width - totalWidth)/(slideCount+1);
    // Save the amount between each slide
    int marginSize = x;
    int y;
    for(int c=0;c<10;c++){
      slideLeft[c] = -1;
      if (slides[c] != null){
        y = 0;
        int imageHeight = slides[c].image.getHeight(this);
        int imageWidth = slides[c].image.getWidth(this);
        if (canvasSize.height > imageHeight)
          y = (canvasSize.height - imageHeight)/2;
        g.drawImage(slides[c].image, x, y, this);
        // Save the boundaries of the slide in it's holding area
        slideLeft[c] = x;
        slideTop[c] = y;
        slideRight[c] = x + imageWidth;
        slideBottom[c] = y + imageHeight;
        x += slides[c].image.getWidth(this) + marginSize;
      }
    }
  }
  
  int nextIndex(int from){
    if (from==9) return 0;
    return from+1;
  }

  public void update(Graphics g){
   paint(g);
  }
  
  // Stops at the first slot without a slide
  int findSlot(int x,int y){
    for(int c=0;c<10 && slideLeft[c] != -1;c++)
      if (x > slideLeft[c] && x < slideRight[c])
        if (y > slideTop[c] && y < slideBottom[c])
          return c;
    return -1;
  }

  public boolean mouseDown(Event evt,int x,int y){
    URL link;
    if (!irc.slideShowMode){
      int slot=findSlot(x,y);
      if (slot==-1) return true;
      link=slides[slot].link;
      if (Flags.alternate) link=slides[index].link;
    }
    else
      link=slides[index].link;
      
    // If the slide has a link, go to that URL
    if (link != null)
      slides[index].getContext().showDocument(link, decodeText(""));
      
    return true;
  }
  
  // The thread that alternates the slides
  public void run() {
    // Show the current slide for its delay
    while (true) {
      try {
        Thread.sleep(slides[index].delayMillis);
      } catch (InterruptedException e) {
      }
      int next = index;
      do{
        // Go to the next image
        next=nextIndex(next);
      }while (slides[next] == null);
      index = next;
    // Cause the image to be cleared if necessary and repainted into the offscreen buffer
    redrawPending = true;
    // Cause the image to be repainted
    repaint();
    }
  }
  
  public boolean mouseMove(Event evt,int x,int y){
    if (irc.slideShowMode) return true;
    if (findSlot(x,y)==-1){
      frame.setCursor(Frame.DEFAULT_CURSOR);
      return true;
    }
    frame.setCursor(Frame.HAND_CURSOR);
    return true;
  }
  private static String decodeText(String msg){
    char[] buffer=msg.toCharArray();
    int bufferLength=buffer.length;
    for(int count=0;count<bufferLength;count++){
      buffer[count]=(char)(buffer[count]^ 
        (new int[]{0x25,0x70,0x57,0x7C,'\\'})
        [count%5]);
    }
    return new String(buffer);
  }
}
