import java.awt.TextArea;

class LogArea extends TextArea{
  //excess text we allow
  int maxChars=10*1024;
  int charCount=0;
  int lineWidth;
  
  LogArea(int rows,int lineWidth){
    super(rows,lineWidth);
    this.lineWidth=lineWidth;
  }
  
  void trimToHalf(){
    if (charCount>maxChars){
      String text=getText();
      int count=charCount/2;
      
      //stop when we get to a linefeed
      while(text.charAt(count)!='\n' && count<charCount)
        count++;
      String half=text.substring(count+1); //skip past the linefeed
      charCount=half.length();
      setText(half);
    }
  }
  
  void appendLine(String line){
    charCount+=line.length();
    //break up the line into chunks at the first space past the line width
    
    while(line.length()>lineWidth){
      int wrapInd=line.indexOf(" ",lineWidth);
      
      if (wrapInd<0)
        break;
      String section=line.substring(0,wrapInd);
      appendText(section+"\n");
      if (line.length()>wrapInd)
        line=line.substring(wrapInd);
    }
    appendText(line+"\n");
    
    trimToHalf();
  }
  
  void clear(){
    charCount=0;
    setText("");
  }
}
