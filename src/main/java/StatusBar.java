import java.awt.Button;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StatusBar extends Button implements ActionListener{
  
  String channelName=null;
  ChannelList channelList=null;
  ChannelManager channelManager=null;
  AppletHost listWindow=null;
  
  
  public StatusBar(String channelName,ChannelList channelList,ChannelManager channelManager){
    this.channelName=channelName;
    this.channelList=channelList;
    this.channelManager=channelManager;
    
    addActionListener(this);
  }
  
  public void paint(Graphics g){
    int buttonWidth=getSize().width;
    int buttonHeight=getSize().height;
    if (channelManager!=null && irc.channelCloseImage!=null){
      int left=0;
      int top=0;
      int width=irc.channelCloseImage.getWidth(this);
      int height=irc.channelCloseImage.getHeight(this);
      if (width<buttonWidth) left=(buttonWidth-width)/2;
      if (height<buttonHeight) top=(buttonHeight-height)/2;
      g.drawImage(irc.channelCloseImage,left,top,width,height,this);
      return;
    }
    if (channelList!=null && irc.queryCloseImage!=null){
      int left=0;
      int top=0;
      int width=irc.queryCloseImage.getWidth(this);
      int height=irc.queryCloseImage.getHeight(this);
      if (width<buttonWidth) left=(buttonWidth-width)/2;
      if (height<buttonHeight) top=(buttonHeight-height)/2;
      g.drawImage(irc.queryCloseImage,left,top,width,height,this);
      return;
    }
    
    // No image available: draw a cross
    int left=0;
    int top=0;
    int right=buttonWidth;
    int bottom=buttonHeight;
    if (buttonWidth>12) {
      left=6;
      right-=6;
    }
    if (buttonHeight>12){
      top=6;
      bottom-=6;
    }
    g.drawLine(left,top,right,bottom);
    g.drawLine(left+1,top,right+1,bottom);
    g.drawLine(left,bottom,right,top);
    g.drawLine(left+1,bottom,right+1,top);
  }
  
  public void actionPerformed(ActionEvent e){
    if (channelList!=null)
      channelList.resetChannel(channelName);
    if (channelManager!=null)
      channelManager.setModerated(channelName,false);
    if (listWindow!=null)
      listWindow.close();
  }
  
  public void setListWindow(AppletHost listWindow){
    this.listWindow=listWindow;
  }
  
  public void setChannelName(String channelName){
    this.channelName=channelName;
  }
}
