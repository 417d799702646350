/*
 * A button that draws a close icon and, when clicked, closes the channel it was built for. paint
 * centers irc.channelCloseImage when a handler is set, else irc.queryCloseImage when a channel
 * list is set, else draws a thick cross. A click calls closeChannel on whichever of the channel
 * list and handler are non-null, then close on the callback if one was set.
 */
import java.awt.Button;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StatusBar extends Button implements ActionListener{
  
  String channelName=null;
  ChannelList channelList=null;
  ChannelManager handler=null;
  AppletHost callback=null;
  
  
  public StatusBar(String channelName,ChannelList channelList,ChannelManager handler){
    this.channelName=channelName;
    this.channelList=channelList;
    this.handler=handler;
    
    addActionListener(this);
  }
  
  public void paint(Graphics g){
    int p=getSize().width;
    int v=getSize().height;
    if (handler!=null && irc.channelCloseImage!=null){
      int left=0;
      int top=0;
      int width=irc.channelCloseImage.getWidth(this);
      int height=irc.channelCloseImage.getHeight(this);
      // Centers only when the image is smaller, e.g. a 16-pixel image on a 30-pixel button gets
      // left 7; a larger image stays at 0.
      if (width<p) left=(p-width)/2;
      if (height<v) top=(v-height)/2;
      g.drawImage(irc.channelCloseImage,left,top,width,height,this);
      return;
    }
    if (channelList!=null && irc.queryCloseImage!=null){
      int left=0;
      int top=0;
      int width=irc.queryCloseImage.getWidth(this);
      int height=irc.queryCloseImage.getHeight(this);
      if (width<p) left=(p-width)/2;
      if (height<v) top=(v-height)/2;
      g.drawImage(irc.queryCloseImage,left,top,width,height,this);
      return;
    }
    
    // No image available: draw a cross
    int left=0;
    int top=0;
    int right=p;
    int bottom=v;
    // The 6-pixel inset applies only above 12 pixels, so tiny buttons draw edge to edge.
    if (p>12) {
      left=6;
      right-=6;
    }
    if (v>12){
      top=6;
      bottom-=6;
    }
    g.drawLine(left,top,right,bottom);
    // Each diagonal is drawn twice, one pixel apart, to thicken the stroke.
    g.drawLine(left+1,top,right+1,bottom);
    g.drawLine(left,bottom,right,top);
    g.drawLine(left+1,bottom,right+1,top);
  }
  
  public void actionPerformed(ActionEvent e){
    if (channelList!=null)
      channelList.closeChannel(channelName);
    if (handler!=null)
      handler.closeChannel(channelName,false);
    if (callback!=null)
      callback.close();
  }
  
  public void setCallback(AppletHost callback){
    this.callback=callback;
  }
  
  public void setChannelName(String channelName){
    this.channelName=channelName;
  }
}
