/*
 * Runs a small ident responder on its own thread: the constructor stores the user id and starts
 * run, which may first request privileges, binds TCP port 113 and then answers each connection by
 * writing the query line back followed by the stored id. Connections are handled one at a time on
 * that single thread and closed after the reply. If the port cannot be bound, the thread prints a
 * message and ends, leaving no listener.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import netscape.security.PrivilegeManager;

public class IdentServer implements Runnable {
   String userId = null;

   public IdentServer(String name) {
      this.userId = name;
      (new Thread(this)).start();
   }

   public void run() {
      ServerSocket serverSocket = null;
      // Any exception from the property check or the privilege requests is only logged, and the
      // server still goes on to bind the port.
      if (irc.requestPrivileges) {
         try {
            if (System.getProperty(decode("")).startsWith(decode("")) && irc.requestPrivileges) {
               PrivilegeManager.enablePrivilege(decode(""));
               PrivilegeManager.enablePrivilege(decode(""));
            }
         } catch(Exception err) {
            System.out.println(decode("") + err.getMessage());
         }
      }

      try {
         // Port 113 is the standard ident port; on many systems ports below 1024 need elevated
         // rights, which is why the privilege step comes first.
         serverSocket = new ServerSocket(113);
      } catch(Exception err) {
         System.out.println(decode(""));
         return;
      }

      // The outer loop keeps the server alive: an exception while serving one client is printed,
      // that client's socket is closed, and accepting resumes.
      while(true) {
         Socket clientSocket = null;
         try {
            while(true) {
               clientSocket = serverSocket.accept();
               // A 60-second read timeout makes readLine throw for a client that connects and
               // stays silent, instead of blocking the only handler thread forever.
               clientSocket.setSoTimeout(60000);
               BufferedReader in = new BufferedReader(new InputStreamReader(new DataInputStream(clientSocket.getInputStream())));
               DataOutputStream os = new DataOutputStream(clientSocket.getOutputStream());
               String query = in.readLine();
               // a client that hangs up without sending a query is dropped
               if (query == null) {
                  clientSocket.close();
                  continue;
               }

               // answer the ident query with the configured user id
               do {
                  // writeBytes keeps only the low 8 bits of each char, so non-Latin-1 characters
                  // in the id are not sent intact.
                  os.writeBytes(query + decode("") + this.userId);
                  clientSocket.close();
               } while(Messages.controlFlag);
            }
         } catch(Exception err) {
            err.printStackTrace();
            try {
               if (clientSocket != null) {
                  clientSocket.close();
               }
            } catch(Exception closeErr) {
            }
         }
      }
   }

   // Decodes a string literal that is stored XOR-masked.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int key;
         // The key cycles every five characters through 97, 120, 66, 91, 104; XOR with the same
         // key twice restores the input, so one method serves both directions.
         switch(i % 5) {
            case 0:
               key = 97;
               break;
            case 1:
               key = 120;
               break;
            case 2:
               key = 66;
               break;
            case 3:
               key = 91;
               break;
            default:
               key = 104;
               break;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars);
   }
}
