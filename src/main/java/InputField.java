import java.awt.Event;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.StringTokenizer;

class InputField extends TextField implements KeyListener,FocusListener {
  InputHistory history;  // History of entries
  boolean focused;       // True if the field contains the focus
  int foregroundIndex;      // Foreground color code plus one, 0 for none
  int backgroundIndex;     // Background color code plus one, 0 for none
  private LinkLabel completer;// Completer to use when tab or escape is pressed
  private boolean pasting=false;
  boolean tabPressed;
  
  InputField(int columns, int historySize) {
    super(columns);
    history = new InputHistory(historySize+1);

    addFocusListener(this);
    setFocusTraversalKeysEnabled(false); // let Tab reach keyPressed

    if (irc.initialText != null){
      setText(irc.initialText);
      selectAll();
    }
  }
  
  public void keyTyped(KeyEvent evt){
  }
  
  public void keyPressed(KeyEvent evt){
    String msg;

    tabPressed=(evt.getKeyCode()==KeyEvent.VK_TAB);
    if (tabPressed && Flags.alternate)
      tabPressed=false;
    if (completer!=null){
      //if the user pressed any key other then these two, stop tab completion
      if (evt.getKeyCode()!=KeyEvent.VK_ESCAPE && evt.getKeyCode()!=KeyEvent.VK_TAB)
        completer.clearMatches();
    }
    if (evt.getKeyCode() == KeyEvent.VK_UP){
      setText(history.previous());
      return;
    }
    if (evt.getKeyCode() == KeyEvent.VK_DOWN){
      setText(history.following());
      return;
    }
    //escape or tab completes the word before the caret
    if (completer!=null && 
           (evt.getKeyCode()==KeyEvent.VK_ESCAPE 
              || evt.getKeyCode()==KeyEvent.VK_TAB))
    {
      int pos=getCaretPosition();
      if (pos==0) return;
      msg=getText();
      
      //locate the beginning of this word
      int count=pos-1;
      while(count!=0 && msg.charAt(count)!=' ')
        count--;
      if (count!=0) count++;
      
      //grab everything from the beginning until now
      String word=msg.substring(count,pos).toLowerCase();

      //have completer deal with it
      String match=completer.nextMatch(word);
      
      //now put the text back and change
      //the caret position
      if (match!=null){
        msg=msg.substring(0,count); //trim the rest
        msg+=match;
        replaceText(msg);
      }
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F1 && irc.functionKeyTexts[1]!=null) {
      replaceText(irc.functionKeyTexts[1]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F2 && irc.functionKeyTexts[2]!=null) {
      replaceText(irc.functionKeyTexts[2]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F3 && irc.functionKeyTexts[3]!=null) {
      replaceText(irc.functionKeyTexts[3]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F4  && irc.functionKeyTexts[4]!=null) {
      replaceText(irc.functionKeyTexts[4]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F5 && irc.functionKeyTexts[5]!=null) {
      replaceText(irc.functionKeyTexts[5]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F6 && irc.functionKeyTexts[6]!=null) {
      replaceText(irc.functionKeyTexts[6]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F7 && irc.functionKeyTexts[7]!=null) {
      replaceText(irc.functionKeyTexts[7]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F8 && irc.functionKeyTexts[8]!=null) {
      replaceText(irc.functionKeyTexts[8]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F9 && irc.functionKeyTexts[9]!=null) {
      replaceText(irc.functionKeyTexts[9]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F10 && irc.functionKeyTexts[10]!=null) {
      replaceText(irc.functionKeyTexts[10]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F11 && irc.functionKeyTexts[11]!=null) {
      replaceText(irc.functionKeyTexts[11]);
      return;
    }
    if (evt.getKeyCode()==KeyEvent.VK_F12 && irc.functionKeyTexts[12]!=null) {
      replaceText(irc.functionKeyTexts[12]);
      return;
    }
    if (irc.clipboardEnabled &&
          evt.getModifiers()==InputEvent.CTRL_MASK &&
          evt.getKeyCode()==KeyEvent.VK_V){
      pasting=true;
      if (irc.clipboardEnabled){
        try{
          Transferable transfer=irc.clipboard.getContents(null);
          if (transfer!=null && transfer.isDataFlavorSupported(DataFlavor.stringFlavor)){
            String text=(String)transfer.getTransferData(DataFlavor.stringFlavor);
            StringTokenizer strings=new StringTokenizer(text,"\n");
            //submit each pasted line separately
            while(strings.hasMoreTokens()){
              setText(strings.nextToken());
              processActionEvent(new ActionEvent(this,0,""));
            }
          }
        }
        catch(UnsupportedFlavorException e){
        }
        catch(IOException e){
        }
      }
      return;
    }
  }
  
  public void setForegroundIndex(int index) { foregroundIndex = index; }
  public void focusLost(FocusEvent e) {
    focused = false;
  }
  public String submit() {
    // Get the text from the field and add it to the history
    String msg = getText();
    if (msg != null)
      history.add(msg);
    // If the text is not blank, is not a command and colors are set,
    // then insert the color codes at the start
    if ((msg != null) && (msg.trim().length() >= 1) && (msg.trim().charAt(0) != '/') && irc.colorsEnabled &&
     (foregroundIndex != 0 || backgroundIndex != 0)) {
      // Insert the color control character and the foreground color
      setCaretPosition(0);
      insertChar(3);
      if (foregroundIndex != 0)
        insertNumber(foregroundIndex-1);
      // Insert the background color
      if (backgroundIndex != 0) {
        if (foregroundIndex == 0)
          insertNumber(0);
        insertText(",");
        insertNumber(backgroundIndex-1);
      }
    }
    return getText();
  }
  
  public void keyReleased(KeyEvent evt){
    if (pasting){
      setText("");
      pasting=false;
    }
  }
    
  public void setBackgroundIndex(int index) { backgroundIndex = index; }
  public void insertChar(int ch) {
    int c = getCaretPosition();
    String s1 = getText();
    String s2 = "";
    if (c < s1.length()) {
      s2 = s1.substring(c);
    }
    setText(s1.substring(0,c) + String.valueOf((char)ch) + s2);
    setCaretPosition(c+1);
  }
  boolean isFocused() {
    return focused;
  }

  public boolean mouseDown(java.awt.Event evt, int x, int y){
    //Clicks without ctrl or meta are passed on; the others are
    //reported as handled.
    if ((evt.modifiers & Event.CTRL_MASK)==0 && 
          (evt.modifiers & Event.META_MASK)==0)
      return false;
    return true;
  }

  public void setCompleter(LinkLabel completer){
    this.completer=completer;
  }
  
  public void focusGained(FocusEvent e) {
    focused = true;
  }
  public void insertNumber(int num) {
    String s = new Integer(num).toString();
    if (num < 10)
      insertChar('0');
    for(int c=0;c<s.length();c++) {
      insertChar(s.charAt(c));
    }
  }
  public void insertText(String s) {
    for(int c=0;c<s.length();c++) {
      insertChar(s.charAt(c));
    }
  }
  private void replaceText(String text){
    setText(text);
    setCaretPosition(text.length());
  }
}
