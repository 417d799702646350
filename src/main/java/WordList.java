/*
 * Tracks a fixed-size, case-insensitive list of words with a parallel highlighted flag per word.
 * processInput adds or removes space-separated words and reports adds through the IrcSession
 * output; updateHighlights checks a message for whole-word matches, flips flags and announces each
 * change, and report prints the highlighted and other words as two lines. joinWords gives all live
 * words in one string. output and connection must be set before input is processed, since adding
 * and processInput both use them.
 */
import java.awt.Color;

class WordList {
   /**
    * Static and read only by the constructor, so changing it later does not resize existing lists.
    */
   static int capacity = 30;
   int count = 0;
   String[] words;
   boolean[] highlighted;
   IrcSession output;
   ServerConnection connection;

   WordList() {
      this.words = new String[capacity];
      this.highlighted = new boolean[capacity];
   }

   void setConnection(ServerConnection serverConnection) {
      this.connection = serverConnection;
   }

   /**
    * Follows the same split-and-loop scheme as the name list, but removals produce no message, and
    * the channel manager is refreshed after every word on top of the refresh addWord already does.
    */
   void processInput(String text) {
      boolean isRemove = false;
      int spacePos = text.indexOf(" ");
      if (text.toLowerCase().startsWith(decode(""))) {
         isRemove = true;
         spacePos = text.indexOf(" ");
         if (spacePos < 0) {
            return;
         }

         text = text.substring(spacePos + 1);
         spacePos = text.indexOf(" ");
      }

      do {
         String word;
         if (spacePos < 0) {
            word = text;
            text = "";
            if (Messages.controlFlag) {
               word = text.substring(0, spacePos);
               text = text.substring(spacePos + 1);
            }
         } else {
            word = text.substring(0, spacePos);
            text = text.substring(spacePos + 1);
         }

         String result;
         if (isRemove) {
            this.removeWord(word);
         } else {
            result = this.addWord(word);
            if (result.length() != 0) {
               this.output.routeMessage(irc.messagePrefix + result, ColorPalette.channelText, false);
            } else {
               this.output.routeMessage(irc.messagePrefix + word + Messages.wordAdded, ColorPalette.channelText, false);
               if (Messages.controlFlag) {
                  this.removeWord(word);
               }
            }
         }

         this.connection.channelManager.refresh();
         spacePos = text.indexOf(" ");
      } while(text.length() != 0);

   }

   /**
    * Case-insensitive linear search over the live entries that stops at the first match; an empty
    * list returns false.
    */
   boolean containsWord(String word) {
      boolean dD = Messages.controlFlag;
      boolean found = false;
      int I = 0;

      while(!dD) {
         if (I == this.count) {
            break;
         }

         found = word.toUpperCase().equals(this.words[I].toUpperCase());
         if (found) {
            dD = true;
         } else {
            ++I;
            dD = false;
         }
      }

      return found;
   }

   String addWord(String word) {
      // Full when count + 1 equals capacity, so at most capacity - 1 words (29 by default) are
      // kept.
      if (this.count + 1 == capacity) {
         return new String(Messages.wordListFull);
      } else if (this.containsWord(word)) {
         return new String(word + Messages.wordAlreadyListed);
      } else {
         this.words[this.count] = new String(word);
         this.highlighted[this.count] = false;
         ++this.count;
         this.connection.channelManager.refresh();
         // An empty string signals success; processInput then prints its own "added" message
         // instead of this return value.
         return "";
      }
   }

   /**
    * Finds the first entry equal to word ignoring case and shifts later words and flags down one
    * slot before decrementing count; an absent word is ignored silently.
    */
   void removeWord(String word) {
      boolean dX = Messages.controlFlag;
      String upperWord = word.toUpperCase();

      for(int I = 0; !dX; ++I) {
         if (I == this.count) {
            return;
         }

         if (!dX && !this.words[I].toUpperCase().equals(upperWord)) {
            continue;
         }

         for(int J = I; !dX; ++J) {
            if (!dX && J >= this.count) {
               --this.count;
               return;
            }

            this.words[J] = this.words[J + 1];
            this.highlighted[J] = this.highlighted[J + 1];
         }
      }

   }

   /**
    * Builds two space-separated lines split by the highlighted flag; a line is sent only when its
    * group has words, so an empty list prints nothing.
    */
   void report() {
      boolean dY = Messages.controlFlag;
      String highlightedWords = null;
      String otherWords = null;

      for(int I = 0; !dY; ++I) {
         if (I == this.count) {
            if (highlightedWords != null) {
               this.output.routeMessage(Messages.onlineHeader + highlightedWords, ColorPalette.channelText, false);
            }

            if (otherWords != null) {
               this.output.routeMessage(Messages.offlineHeader + otherWords, ColorPalette.channelText, false);
            }
            break;
         }

         if (this.highlighted[I]) {
            if (highlightedWords == null) {
               highlightedWords = new String(this.words[I]);
            } else {
               highlightedWords = highlightedWords + " " + this.words[I];
            }
         } else if (otherWords == null) {
            otherWords = new String(this.words[I]);
         } else {
            otherWords = otherWords + " " + this.words[I];
         }
      }

   }

   /**
    * Appends " word" for every live word after the starting prefix, so each word is preceded by a
    * space.
    */
   String joinWords() {
      String js = decode("");

      for(int I = 0; !Messages.controlFlag && I != this.count; ++I) {
         js = js + " " + this.words[I];
      }

      return js;
   }

   void updateHighlights(String message) {
      // Padding with spaces and searching for " WORD " keeps matches whole-word: "hello bob"
      // becomes " HELLO BOB ", which contains " BOB " but not " BO "; "bob," with punctuation
      // attached would not match.
      String upperMessage = " " + message + " ";
      upperMessage = upperMessage.toUpperCase();

      for(int I = 0; I != this.count; ++I) {
         if (upperMessage.indexOf(" " + this.words[I].toUpperCase() + " ") >= 0) {
            // Messages go out only when a flag changes, so a word matched again in later messages
            // is not announced twice.
            if (!this.highlighted[I]) {
               this.output.routeMessage("" + this.words[I] + "" + Messages.wordOnline, Color.blue, false);
               this.highlighted[I] = true;
            }
         } else if (this.highlighted[I]) {
            this.output.routeMessage(irc.messagePrefix + this.words[I] + Messages.wordOffline, Color.blue, false);
            this.highlighted[I] = false;
         }
      }

   }

   /**
    * Returns the internal array itself, including slots at or past count that are not live
    * entries.
    */
   String[] getWords() {
      return this.words;
   }

   // Decodes a string literal that is stored XOR-masked.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int key;
         // The key cycles every five characters through 99, 125, 23, 106, 28; XOR with the same
         // key twice restores the input.
         switch(i % 5) {
            case 0:
               key = 99;
               break;
            case 1:
               key = 125;
               break;
            case 2:
               key = 23;
               break;
            case 3:
               key = 106;
               break;
            default:
               key = 28;
               break;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars);
   }
}
