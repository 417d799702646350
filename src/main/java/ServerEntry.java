import java.applet.AppletContext;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

class ServerEntry {
  String name;         // The name of the image
  Image image;         // The image
  int delayMillis = 500; // The number of milliseconds to show the image
  // The image width and height
  int width, height;
  URL link = null;     // The link to go to when the image is clicked
  AppletContext context;

  // Return the name of the image
  String getName() { return name; }

  // Set the width and height of the image
  void setImageSize(int width,int height){ this.width=width; this.height=height; }

  // Set and return the image
  void setImage(Image image) { this.image = image; }
  Image getImage() { return image; }

  // Return the width and height of the image
  int getWidth() { return this.width; }
  int getHeight() { return this.height; }

  // Return the applet context
  AppletContext getContext() { return this.context; }

  // Create a new entry from a record in the configuration file
  ServerEntry(String record, AppletContext context){
    // Save the applet context
    this.context = context;
    try{
      // If there is no record, keep the defaults
      if (record == null) return;
      
      // Extract the name from the record
      int separator = record.indexOf(';');
      if (separator < 0){
        this.name=record;
        return;
      }
      this.name = record.substring(0, separator);
      // Get the next field in the record
      record = record.substring(separator+1);
      
      // If there are no more fields, ...
      separator = record.indexOf(';');
      if (separator < 0){
        // Get the time from the record
        this.delayMillis = Integer.parseInt(record);
        return;
      }
      // Get the number of milliseconds to show this image
      this.delayMillis = Integer.parseInt(record.substring(0, separator));
      // Get the next field in the record
      record = record.substring(separator+1);
      // Create the link URL
      this.link = new URL(record);
    }
    // In case of error, use the defaults
    catch (NumberFormatException e){
      this.delayMillis = 500;
    }
    catch (MalformedURLException e){
      this.link = null;
    }
  }
}
