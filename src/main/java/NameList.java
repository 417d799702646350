/*
 * Keeps a fixed-size, case-insensitive list of names with a parallel value per name, backed by an
 * EntryListDialog. processInput splits space-separated text and calls addName or removeName for
 * every name, reporting each outcome through the IrcSession given to setOutput. Adding sends a
 * line over the ServerConnection given to setConnection and refreshes its channel manager, so both
 * setters must run before input arrives or a NullPointerException follows. names and values stay
 * aligned by index, with the first count entries live.
 */
import java.awt.Frame;

class NameList {
   /**
    * Static and read only when the arrays are allocated, so changing it later does not resize
    * lists already built.
    */
   static int capacity = 30;
   int count = 0;
   String[] names;
   String[] values;
   IrcSession output;
   ServerConnection connection;
   EntryListDialog dialog;

   NameList() {
      this.names = new String[capacity];
      this.values = new String[capacity];
      this.dialog = new EntryListDialog(new Frame(Messages.ignoreListFrameTitle), true, this);
   }

   void setConnection(ServerConnection serverConnection) {
      this.connection = serverConnection;
   }

   void showList() {
      this.dialog.showDialog();
   }

   /**
    * Text starting with the keyword (matched in lower case) switches to removal and drops that
    * first word; a removal with no space after the keyword does nothing. Otherwise "a b" adds "a"
    * and then "b".
    */
   void processInput(String text) {
      boolean isRemoval = false;
      int spacePos = text.indexOf(" ");
      if (text.toLowerCase().startsWith(decode(""))) {
         isRemoval = true;
         spacePos = text.indexOf(" ");
         if (spacePos < 0) {
            return;
         }

         text = text.substring(spacePos + 1);
         spacePos = text.indexOf(" ");
      }

      do {
         String name;
         if (spacePos < 0) {
            name = text;
            text = "";
            if (Messages.controlFlag) {
               name = text.substring(0, spacePos);
               text = text.substring(spacePos + 1);
            }
         } else {
            name = text.substring(0, spacePos);
            text = text.substring(spacePos + 1);
         }

         String result;
         if (!isRemoval) {
            result = this.addName(name);
            if (result.length() != 0) {
               this.output.routeMessage(irc.messagePrefix + result, ColorPalette.channelText, false);
            } else {
               this.output.routeMessage(irc.messagePrefix + name + Messages.nameAdded, ColorPalette.channelText, false);
            }
         } else {
            result = this.removeName(name);
            if (result.length() != 0) {
               this.output.routeMessage(irc.messagePrefix + result, ColorPalette.channelText, false);
            } else {
               this.output.routeMessage(irc.messagePrefix + name + Messages.nameRemoved, ColorPalette.channelText, false);
            }
         }

         // The loop stops once text is empty, so the last name (after the final space, or the
         // whole text when there is none) is processed before exit.
         spacePos = text.indexOf(" ");
      } while(text.length() != 0);

   }

   void setOutput(IrcSession session) {
      this.output = session;
   }

   /**
    * Linear scan over the live entries comparing upper-cased forms, so "Bob" matches "BOB";
    * returns that index, or -1 when no entry matches.
    */
   int findName(String name) {
      boolean found = false;
      int I = 0;

      while(!found) {
         if (I == this.count) {
            return -1;
         }

         if (name.toUpperCase().equals(this.names[I].toUpperCase())) {
            found = true;
         } else {
            ++I;
         }
      }

      return I;
   }

   void listNames() {
      boolean dN = Messages.controlFlag;
      String out = "";
      int I = 0;

      while(!dN) {
         if (I == this.count) {
            this.output.routeMessage(irc.messagePrefix + Messages.nameListHeader + out, ColorPalette.channelText, false);
            break;
         }

         // Pairs accumulate into one string that is sent in a single message once the scan reaches
         // count.
         out = out + this.names[I] + decode("") + this.values[I] + "";
         ++I;
      }

   }

   void close() {
      this.dialog.dispose();
   }

   /**
    * Writes straight into the array with no check, so i is expected to be a live index such as one
    * from findName.
    */
   void setValue(int i, String value) {
      this.values[i] = value;
   }

   String addName(String name) {
      // The list counts as full when count + 1 equals capacity, so at most capacity - 1 names (29
      // by default) are stored.
      if (this.count + 1 == capacity) {
         return Messages.nameListFull;
      } else if (this.findName(name) >= 0) {
         return name + Messages.nameAlreadyListed;
      } else {
         this.names[this.count] = new String(name);
         this.values[this.count] = "";
         ++this.count;
         // The server is told about the name before the channel manager refresh, so the refresh
         // sees the grown list.
         this.connection.send(decode("") + name + "\n");
         this.connection.channelManager.refresh();
         return name + Messages.nameAdded;
      }
   }

   /**
    * Finds the first entry equal to name ignoring case, shifts every later name and value down one
    * slot, then decrements count and refreshes the channel manager.
    */
   String removeName(String name) {
      boolean dX = Messages.controlFlag;
      if (this.findName(name) < 0) {
         return name + Messages.nameNotListed;
      } else {
         String removedName = name;
         String upperName = name.toUpperCase();

         for(int I = 0; !dX; ++I) {
            if (I == this.count) {
               return "";
            }

            if (!dX && !this.names[I].toUpperCase().equals(upperName)) {
               continue;
            }

            for(int J = I; !dX; ++J) {
               if (!dX && J >= this.count) {
                  --this.count;
                  this.connection.channelManager.refresh();
                  return removedName + Messages.nameRemoved;
               }

               this.names[J] = this.names[J + 1];
               this.values[J] = this.values[J + 1];
            }
         }

         return "";
      }
   }

   // Decodes a string literal that is stored XOR-masked.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int key;
         switch(i % 5) {
            case 0:
               key = 111;
               break;
            case 1:
               key = 90;
               break;
            case 2:
               key = 74;
               break;
            case 3:
               key = 19;
               break;
            default:
               key = 30;
               break;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars);
   }
}
