import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

class AliasTable {
  int capacity = 50;
  String[] names = new String[capacity];
  String[] values = new String[capacity];
  int count = 0;

  //show each alias in the window
  void list(ChatWindow window){
    for(int i=0;i<count;i++){
      window.appendText(irc.messagePrefix+names[i]+decodeText("")+values[i],ColorPalette.channelText,false);
    }
  }

  String lookup(String name){
    name=name.toUpperCase();
    
    for(int i=0;i<count;i++){
      if (name.equals(names[i].toUpperCase()))
        return values[i];
    }
    return null;
  }
  
  int indexOfName(String name){
    name=name.toUpperCase();
    
    for(int i=0;i<count;i++){
      if (name.equals(names[i].toUpperCase()))
        return i;
    }
    return -1;
  }

  void clear(){
    count=0;
  }
  
  void loadFrom(URL url){
    //there can be a variable number of lines with loadfiles
    try{
      String line;
      
      DataInputStream input=new DataInputStream(url.openStream());
      
      while (true){
        line=input.readLine();
        if (line==null)
          break;
        
        addLine(line);
      }
      input.close();
    }
    catch(IOException e){
    }
  }
  
  int addLine(String line){
    //make sure the name and value start with /
    String name,value;

    //split the line up
    line=line.trim();
    int separator = line.indexOf(' ');
    if (separator < 0) return(2);
    if (line.substring(0,separator).trim().charAt(0) != '/')
      name=new String("/"+line.substring(0,separator).trim());
    else
      name=new String(line.substring(0,separator).trim());
    if (line.substring(separator+ 1).trim().charAt(0) != '/')
      value=new String("/"+line.substring(separator+1).trim());
    else
      value=new String(line.substring(separator+1).trim());

    int index;
    int existing = indexOfName(name); // See if the alias exists
    if (existing>=0)
      index=existing;
    else
      index=count;
    if (index == capacity) return(1); // Check the capacity
    names[index] = new String(name); // Save the alias
    values[index] = new String(value);
    if (existing<0) // If the alias was not replaced, ...
      count++; // ... increment the alias count
    return(0); // OK

  }
  private static String decodeText(String msg){
    char[] buffer=msg.toCharArray();
    int bufferLength=buffer.length;
    for(int count=0;count<bufferLength;count++){
      buffer[count]=(char)(buffer[count]^ 
        (new int[]{18,50,100,106,81})
        [count%5]);
    }
    return new String(buffer);
  }
}
