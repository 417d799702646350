/*
 * Turns one line of user input into either a local action or the text line to send to the server.
 * handleCommand trims the input and then takes one of two paths. Input starting with '/' (when
 * irc.commandsEnabled) is split into a command and its arguments, expanded through the AliasTable,
 * and matched against a chain of commands. Other input is plain text for the current channel or
 * correspondent. Each command either changes state held in the shared irc fields, the
 * collaborators given to the constructor or the target window and returns null, or builds a
 * newline-terminated outgoing line for the caller to send.
 */
import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Parses user input: handles slash commands, expands aliases and returns the
 * resulting outgoing line, or null when nothing is to be sent.
 */
class CommandHandler
{
  ClientIdentity userInfo;
  ChannelList channels;
  WordList notifyList;
  ChannelManager channelManager;
  AliasTable aliases;
  TimerFrame frame;
  NameList ignoreList;
  String quitMessage;

  Color highlightColor = new Color(255, 15, 237);

  /**
   * Stores each collaborator and the default quit text unchanged. The handler only keeps
   * references: the lists, managers and frame stay owned by the caller, and changes made through
   * them here are seen by everyone sharing them.
   */
  CommandHandler(ClientIdentity userInfo, ChannelList channels, WordList notifyList, ChannelManager channelManager, AliasTable aliases, TimerFrame frame, NameList ignoreList, String quitMessage)
  {
    this.userInfo = userInfo;
    this.channels = channels;
    this.notifyList = notifyList;
    this.channelManager = channelManager;
    this.aliases = aliases;
    this.frame = frame;
    this.ignoreList = ignoreList;
    this.quitMessage = quitMessage;
  }

  // Entry point for user input — dispatches slash commands, handles aliases, and routes regular text
  String handleCommand(String input, ChatWindow targetOutput, String currentChannel, String currentCorrespondent)
  {
    // Remove leading spaces/tabs from input
    input = trimLeadingWhitespace(input);
    // Input that is blank or holds only spaces and tabs ends here, so the later charAt(0) always
    // has a character to read.
    if (input.length() == 0) return null;

    // Handle slash commands if received
    if (input.charAt(0) == '/' && irc.commandsEnabled)
    {
      // Only a space separates the command from its arguments, and the slash stays part of the
      // command. For "/cmd  a b " the command is "/cmd" and the arguments are "a b". For "/cmd   "
      // the trimmed arguments are "", which becomes null, so every branch below can treat null as
      // "no arguments".
      int firstSpace = input.indexOf(' ');
      String command = input;
      String arguments = null;
      // Split input into command and arguments
      if (firstSpace > 0)
      {
        command = input.substring(0, firstSpace);
        arguments = input.substring(firstSpace + 1).trim();
        if (arguments.equals(""))
          arguments = null;
      }
      // Resolve alias command if defined
      int loopCount = 0;
      // Expands aliases repeatedly because an expansion may itself name another alias. Each pass
      // looks up the current command; a hit replaces it and merges any text after the first space
      // into the arguments. The counter allows six passes, so a chain of up to five expansions
      // followed by a failed lookup succeeds, and a sixth expansion prints the loop message.
      while (true)
      {
        if (loopCount++ > 5) // Prevent alias recursion
        {
          targetOutput.printLine(irc.messagePrefix + Labels.aliasLoop, ColorPalette.system, false);
          return null;
        }
        String aliasExpansion = aliases.lookup(command);
        if (aliasExpansion == null)
          break;
        int splitIndex = aliasExpansion.indexOf(' ');
        if (splitIndex < 0)
        {
          // An expansion without a space replaces only the command and leaves the user's arguments
          // untouched; the loop continues so the new command is looked up too.
          command = aliasExpansion;
          continue;
        }
        // With an expansion "X #abc" and user arguments "def", the command becomes "X" and the
        // arguments become "#abcdef". With an expansion "X abc" and the same arguments, they
        // become "abc def".
        command = aliasExpansion.substring(0, splitIndex);
        aliasExpansion = aliasExpansion.substring(splitIndex + 1);
        // An expansion continuing with '#' is joined to the arguments without a space
        if (aliasExpansion.charAt(0) == '#')
          arguments = new String(arguments != null ? aliasExpansion + arguments : aliasExpansion);
        else if (arguments != null)
          arguments = new String(aliasExpansion + " " + arguments);
        else
          arguments = aliasExpansion;
      }

      int commandSpace = command.indexOf(' ');
      if (commandSpace > 0)
      {
        if (arguments != null)
          arguments = new String(command.substring(commandSpace + 1) + arguments);
        else
          arguments = new String(command.substring(commandSpace + 1));
        command = command.substring(0, commandSpace);
      }

      // The chain below is tested in order and the first match handles the command. Branches that
      // carry an extra condition, such as a permission flag, login state or a non-null argument,
      // fall through to later tests when that condition fails. Every branch in this chain returns,
      // so only unmatched commands reach the second chain further down.
      if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
          aliases.list(targetOutput);
        else
          aliases.addLine(arguments);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // Without arguments this branch stops the frame's timing and returns a fixed line. With
        // arguments it puts the text into the frame's input field before starting the timer with
        // the same text.
        if (arguments == null)
        {
          frame.stopTiming();
          return xorDecode("");
        }
        else
        {
          frame.input.setText(arguments);
          frame.startTiming(arguments);
          return null;
        }
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
        {
          targetOutput.printLine(irc.messagePrefix + xorDecode(""), ColorPalette.system, false);
          return null;
        }
        // Parsing failure reports a message and stops. A parsed index is applied to the current
        // channel and to the current correspondent when they are set, so both get it if both are
        // non-null; the callee decides whether the index is valid.
        int foregroundIndex;
        try
        {
          foregroundIndex = Integer.parseInt(arguments);
        }
        catch (NumberFormatException e)
        {
          targetOutput.printLine(irc.messagePrefix + xorDecode(""), ColorPalette.system, false);
          return null;
        }
        if (currentChannel != null)
          channelManager.selectForegroundIndex(currentChannel, foregroundIndex);
        if (currentCorrespondent != null)
          channels.selectForegroundIndex(currentCorrespondent, foregroundIndex);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
        {
          targetOutput.printLine(irc.messagePrefix + Labels.currentTable + irc.tableNames[irc.tableIndex], ColorPalette.system, false);
          return null;
        }
        else
        {
          // Only an index from 0 to tableNames.length - 1 switches irc.tableIndex and is
          // confirmed. An out-of-range number or a non-number is ignored silently, and in every
          // case nothing is sent.
          try
          {
            int tableIndex = Integer.parseInt(arguments);
            if (tableIndex >= 0 && tableIndex < irc.tableNames.length)
            {
              irc.tableIndex = tableIndex;
              targetOutput.printLine(irc.messagePrefix + Labels.tableSelected +
                irc.tableNames[tableIndex], ColorPalette.system, false);
            }
          }
          catch (NumberFormatException e)
          {
            return null;
          }
          return null;
        }
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        targetOutput.clearContent();
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
          return null;
        // The arguments need a name, a space and a value; anything shorter sends nothing. The
        // value is upper-cased before it is compared, and the special value is replaced by the
        // Date milliseconds divided by 1000, i.e. whole seconds since the epoch.
        int spacePos = arguments.indexOf(' ');
        if (spacePos < 0)
        {
          return null;
        }
        String val = arguments.substring(spacePos + 1).toUpperCase();
        // A special value is replaced by the current time in seconds
        if (val.equals(xorDecode("")))
          val = xorDecode("") + ((new Date()).getTime() / 1000L);
        return xorDecode("") + arguments.substring(0, spacePos) +
          xorDecode("") + val + xorDecode("");
      }
      else if (command.equalsIgnoreCase(xorDecode("")))
      {
        irc.autoAway = false;
        return null;
      }
      else if (command.equalsIgnoreCase(xorDecode("")))
      {
        irc.autoAway = true;
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // Only the first character of the argument is passed on, so the callee reads it as a
        // single step code. The current channel takes priority over the correspondent, and only
        // when neither is set does the main frame's font size change.
        if (arguments != null)
        {
          if (currentChannel != null)
          {
            channelManager.changeFontSize(currentChannel, arguments.charAt(0));
            return null;
          }
          else if (currentCorrespondent != null)
          {
            channels.changeFontSize(currentCorrespondent, arguments.charAt(0));
            return null;
          }
        }
        if (arguments != null)
          channelManager.mainFrame.stepFontSize(arguments.charAt(0));
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // The same priority as the font size branch applies here: the current channel first, then
        // the correspondent, and the main frame only when neither is set. Unlike the size branch,
        // the whole argument text is passed as the font name.
        if (arguments != null)
        {
          if (currentChannel != null)
          {
            channelManager.selectFont(currentChannel, arguments);
            return null;
          }
          else if (currentCorrespondent != null)
          {
            channels.selectFontFamily(currentCorrespondent, arguments);
            return null;
          }
        }
        if (arguments != null)
          channelManager.mainFrame.setFontName(arguments);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
        {
          targetOutput.printLine(irc.messagePrefix + xorDecode(""), ColorPalette.system, false);
          return null;
        }

        // Mirrors the foreground branch: a non-numeric argument prints a message, and a parsed
        // index goes to both the channel and the correspondent when each is present.
        int backgroundIndex;
        try
        {
          backgroundIndex = Integer.parseInt(arguments);
        }
        catch (NumberFormatException e)
        {
          targetOutput.printLine(irc.messagePrefix + xorDecode(""), ColorPalette.system, false);
          return null;
        }

        if (currentChannel != null)
        {
          channelManager.selectBackgroundIndex(currentChannel, backgroundIndex);
        }

        if (currentCorrespondent != null)
        {
          channels.selectBackgroundIndex(currentCorrespondent, backgroundIndex);
        }

        return null;
      }
      else if (command.equalsIgnoreCase(xorDecode("")) && channelManager.documentUrl != null)
      {
        channelManager.appletContext.showDocument(channelManager.documentUrl, xorDecode(""));
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
          ignoreList.listNames();
        else
          ignoreList.processInput(arguments);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")) ||
               command.toUpperCase().equals(xorDecode("")))
      {
        // A second character of '#' drops the first one, so "x#room" becomes "#room". Joining also
        // requires irc.loggedIn and a free channel slot, meaning firstOpenSlot() returns zero or
        // more; otherwise a message is shown and nothing is sent.
        if (arguments == null)
          return null;
        // A second character '#' drops the leading character
        if (arguments.length() > 1 && arguments.charAt(1) == '#')
          arguments = arguments.substring(1);
        if (!irc.loggedIn)
        {
          targetOutput.printLine(irc.messagePrefix + Labels.notLoggedIn, ColorPalette.system, false);
          return null;
        }
        if (channelManager.firstOpenSlot() >= 0)
          return xorDecode("") + arguments + "\n";
        targetOutput.printLine(irc.messagePrefix + Labels.noFreeChannel, ColorPalette.system, false);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (!irc.restricted && (command.toUpperCase().equals(xorDecode("")) ||
                                   command.toUpperCase().equals(xorDecode(""))))
      {
        // This branch applies only when irc.restricted is false, so in restricted mode both names
        // fall through to later tests. A missing argument is reported instead of sending an
        // incomplete line.
        if (arguments == null)
        {
          targetOutput.printLine(irc.messagePrefix + Labels.missingArgument + "\n", ColorPalette.system, false);
          return null;
        }
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")) && irc.numericEnabled && irc.loggedIn)
      {
        // A negative irc.numericOption selects the fixed reply; otherwise the option value is
        // appended as a number.
        if (irc.numericOption < 0)
          return xorDecode("");
        return xorDecode("") + irc.numericOption + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + (arguments == null ? "\n" : (arguments + "\n"));
      }
      else if (command.toUpperCase().equals(xorDecode("")) &&
               (currentChannel != null || currentCorrespondent != null))
      {
        // The argument must match one of the two accepted values and irc.logDirectory must be set
        // before anything is changed. With no argument the branch only reports the logging state.
        // Channel and correspondent are handled one after the other, so with both present each one
        // is reported or switched.
        if (arguments != null)
        {
          if (!arguments.toUpperCase().equals(xorDecode("")) &&
            !arguments.toUpperCase().equals(xorDecode("")))
          {
            targetOutput.printLine(irc.messagePrefix + xorDecode(""), ColorPalette.system, false);
            return null;
          }
          if (irc.logDirectory == null)
          {
            targetOutput.printLine(irc.messagePrefix + Labels.noLogDirectory,
                                   ColorPalette.system, false);
            return null;
          }
        }

        if (currentChannel != null)
        {
          if (arguments == null)
          {
            if (channelManager.isLogging(currentChannel))
            {
              targetOutput.printLine(irc.messagePrefix +
                                     Labels.loggingOn, ColorPalette.system, false);
            }
            else
            {
              targetOutput.printLine(irc.messagePrefix +
                                     Labels.loggingOff, ColorPalette.system, false);
            }
          }
          else if (arguments.toUpperCase().equals(xorDecode("")))
          {
            // Switching logging on also requires irc.fileLogAllowed. Switching it off has no such
            // check, so logging can always be stopped.
            if (irc.fileLogAllowed)
            {
              channelManager.setLogging(currentChannel, true);
            }
            else
            {
              targetOutput.printLine(irc.messagePrefix + Labels.loggingDenied, ColorPalette.system, false);
            }
          }
          else
          {
            channelManager.setLogging(currentChannel, false);
          }
        }

        if (currentCorrespondent != null)
        {
          if (arguments == null)
          {
            if (channels.isLogging(currentCorrespondent))
            {
              targetOutput.printLine(irc.messagePrefix +
                                     Labels.loggingOn, ColorPalette.system, false);
            }
            else
            {
              targetOutput.printLine(irc.messagePrefix +
                                     Labels.loggingOff, ColorPalette.system, false);
            }
            return null;
          }

          if (arguments.toUpperCase().equals(xorDecode("")))
          {
            if (irc.fileLogAllowed)
            {
              channels.setLogging(currentCorrespondent, true);
            }
            else
            {
              targetOutput.printLine(irc.messagePrefix + Labels.loggingDenied, ColorPalette.system, false);
            }
            return null;
          }

          channels.setLogging(currentCorrespondent, false);
        }

        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // The own action is echoed locally
        if (currentCorrespondent != null)
        {
          targetOutput.printLine(xorDecode("") + userInfo.getNickName() + " " + arguments, ColorPalette.action, true);
          return xorDecode("") + currentCorrespondent + xorDecode("") + arguments + xorDecode("");
        }
        if (currentChannel != null)
        {
          targetOutput.printLine(xorDecode("") + userInfo.getNickName() + " " + arguments, ColorPalette.action, true);
          return xorDecode("") + currentChannel + xorDecode("") + arguments + xorDecode("");
        }
        targetOutput.printLine(irc.messagePrefix + Labels.noActionTarget, ColorPalette.system, false);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
        {
          targetOutput.printLine(irc.messagePrefix + xorDecode("") + Labels.missingArgument,
                                 ColorPalette.system, false);
          return null;
        }
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + (arguments == null ? "\n" : (arguments + "\n"));
      }
      else if (command.toUpperCase().equals(xorDecode("")) ||
               command.toUpperCase().equals(xorDecode("")))
      {
        // Two command names share this branch. Both split the arguments at the first space into a
        // target and a text; input without a space sends nothing. The local echo keeps the text
        // from the space onward, but the outgoing line trims it. For "bob  hi" the target is "bob"
        // and the text sent is "hi". The first name is echoed in the notice colour and the second
        // in the message colour.
        if (arguments == null)
          return null;

        int spacePos = arguments.indexOf(' ');
        if (spacePos < 0)
          return null;

        if (command.toUpperCase().equals(xorDecode("")))
        {
          targetOutput.printLine(xorDecode("") + arguments.substring(0, spacePos) + xorDecode("") +
                                 arguments.substring(spacePos),
                                 ColorPalette.sentNotice, true);

          return xorDecode("") + arguments.substring(0, spacePos) +
            xorDecode("") + arguments.substring(spacePos).trim() + "\n";
        }

        targetOutput.printLine("" + arguments.substring(0, spacePos) + xorDecode("") + arguments.substring(spacePos), ColorPalette.sentMessage, true);

        return xorDecode("") + arguments.substring(0, spacePos) +
          xorDecode("") + arguments.substring(spacePos).trim() + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("");
      }
      else if (command.toUpperCase().equals(xorDecode("")) && irc.ctcpToggleAllowed)
      {
        // Only the two accepted values change irc.ctcpEnabled. A missing or different argument
        // prints the usage text, and the branch is reached only while irc.ctcpToggleAllowed is
        // set.
        if (arguments != null)
        {
          if (arguments.toUpperCase().equals(xorDecode("")))
          {
            irc.ctcpEnabled = true;
            return null;
          }
          else if (arguments.toUpperCase().equals(xorDecode("")))
          {
            irc.ctcpEnabled = false;
            return null;
          }
          else
          {
            targetOutput.printLine(irc.messagePrefix + Labels.toggleUsage, ColorPalette.system, false);
            return null;
          }
        }
        targetOutput.printLine(irc.messagePrefix + Labels.toggleUsage, ColorPalette.system, false);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")) && irc.noticesAllowed)
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // Without arguments the list reports itself. Otherwise the list is updated first and its
        // whole current content is then sent as one line, so the server always receives the full
        // list rather than only the change.
        if (arguments == null)
        {
          notifyList.report();
          return null;
        }
        else
        {
          notifyList.processInput(arguments);
          return notifyList.joinWords() + "\n";
        }
      }
      else if (command.equalsIgnoreCase(xorDecode("")))
      {
        irc.quietMode = false;
        return null;
      }
      else if (command.equalsIgnoreCase(xorDecode("")))
      {
        irc.quietMode = true;
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
          return null;

        // One word is taken as the text for the current channel and is dropped when there is no
        // channel. With a space, the first word is the target and everything after that space,
        // untrimmed, is the text.
        int spacePos = arguments.indexOf(' ');
        // Without a target the current channel is used
        if (spacePos < 0)
        {
          if (currentChannel == null)
            return null;
          return xorDecode("") + currentChannel + xorDecode("") +
            arguments + "\n";
        }
        return xorDecode("") + arguments.substring(0, spacePos) +
          xorDecode("") + arguments.substring(spacePos + 1) + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")) && !irc.muted && arguments != null)
      {
        // The sound is played locally before the announcement line, which carries the local user's
        // nick, is built. The branch is skipped while irc.muted is set or the arguments are
        // missing.
        IrcSession.playSound(arguments);
        return xorDecode("") + irc.localUser.getNickName() + xorDecode("") + arguments + xorDecode("");
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // A slot must be free, meaning findFreeSlot() returns zero or more, before the arguments
        // are handed to addChannel. The second argument is false, and nothing is sent to the
        // server from here.
        if (channels.findFreeSlot() < 0)
        {
          targetOutput.printLine(irc.messagePrefix +
                                 Labels.noFreeSlot + "\n", ColorPalette.system, false);
          return null;
        }

        channels.addChannel(arguments, false);
        return null;
      }
      else if (command.equalsIgnoreCase(xorDecode("")))
      {
        irc.showTimestamps = false;
        return null;
      }
      else if (command.equalsIgnoreCase(xorDecode("")))
      {
        irc.showTimestamps = true;
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // Given text replaces the quitMessage that was passed to the constructor, for this line
        // only.
        if (arguments != null)
          return xorDecode("") + arguments + "\n";
        return xorDecode("") + quitMessage + "\n";
      }
      else if ((command.toUpperCase().equals(xorDecode("")) || command.toUpperCase().equals(xorDecode(""))) && irc.rawAllowed)
      {
        // Sends the arguments unchanged as a raw line
        if (arguments != null && arguments.length() > 3 &&
          (!arguments.toUpperCase().substring(0, 4).equals(xorDecode("")) || irc.loggedIn))
        {
          targetOutput.printLine(irc.messagePrefix + Labels.rawCommandSent + arguments,
                                 ColorPalette.system, false);
          return arguments + "\n";
        }
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null) return null;
        // The first word is the key number and the rest is the text. For "3 hello" entry 3 becomes
        // "hello". A lone number such as "5" sets entry 5 to null. Only "1" to "12" are matched,
        // so entry 0 and any other key are never written.
        int spacePos = arguments.indexOf(' ');
        String keyNumber = arguments.trim().toUpperCase();
        String keyText = null;
        if (spacePos > 0)
        {
          keyNumber = arguments.substring(0, spacePos).trim().toUpperCase();
          keyText = arguments.substring(spacePos).trim();
        }

        // Now, we search for, and store, the function
        for (int i = 1;i < 13;i ++)
        {
          if (keyNumber.equals("" + i))
            irc.functionKeyTexts[i] = keyText;
        }
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments == null)
        {
          targetOutput.printLine(irc.messagePrefix +
                                 xorDecode(""),
                                 ColorPalette.system, false);
          return null;
        }
        // The directory is stored as typed, and later logging commands only check that it is
        // non-null.
        irc.logDirectory = arguments;
        return null;
      }

      // Falls through to the commands below when neither target applies
      if (command.toUpperCase().equals(xorDecode("")) && irc.urlPushAllowed && arguments != null)
      {
        // Pushing a URL to a channel requires the user to be a channel operator there; otherwise
        // the correspondent case is tried next. On a MalformedURLException the argument gets a
        // fixed prefix and is tried once more, and a second failure is ignored. The line is sent
        // either way and carries the possibly prefixed text.
        if (currentChannel != null && channelManager.isChannelOp(currentChannel, userInfo.getNickName()))
        {
          try
          {
            channelManager.appletContext.showDocument(new URL(arguments), xorDecode(""));
          }
          catch (MalformedURLException e)
          {
            arguments = xorDecode("") + arguments;
            try
            {
              channelManager.appletContext.showDocument(new URL(arguments), xorDecode(""));
            }
            catch (MalformedURLException e2)
            {}
          }
          return xorDecode("") + currentChannel + xorDecode("") +
            arguments + xorDecode("");
        }
        // When neither the operator check nor a correspondent applies, control continues into the
        // chain below, where an unmatched command ends at the unknown-command message.
        if (currentCorrespondent != null)
        {
          try
          {
            channelManager.appletContext.showDocument(new URL(arguments), xorDecode(""));
          }
          catch (MalformedURLException e)
          {
            arguments = xorDecode("") + arguments;
            try
            {
              channelManager.appletContext.showDocument(new URL(arguments), xorDecode(""));
            }
            catch (MalformedURLException e2)
            {}
          }
          return xorDecode("") + currentCorrespondent +
            xorDecode("") + arguments + xorDecode("");
        }
      }

      // Opens the document locally only, with the same single prefixed retry on a
      // MalformedURLException. Nothing is sent.
      if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments != null)
        {
          try
          {
            channelManager.appletContext.showDocument(new URL(arguments), xorDecode(""));
          }
          catch (MalformedURLException e)
          {
            try
            {
              channelManager.appletContext.showDocument(new URL(xorDecode("") + arguments), xorDecode(""));
            }
            catch (MalformedURLException e2)
            {}
          }
        }
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // The checkbox state is updated together with irc.soundEnabled so that the menu matches
        // the flag set from the command line.
        if (arguments != null)
        {
          if (arguments.toUpperCase().equals(xorDecode("")))
          {
            irc.soundEnabled = true;
            channels.beepToggle.setState(true);
            return null;
          }
          else if (arguments.toUpperCase().equals(xorDecode("")))
          {
            irc.soundEnabled = false;
            channels.beepToggle.setState(false);
            return null;
          }
          else
          {
            targetOutput.printLine(irc.messagePrefix + Labels.toggleUsage, ColorPalette.system, false);
            return null;
          }
        }
        targetOutput.printLine(irc.messagePrefix + Labels.toggleUsage, ColorPalette.system, false);
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // The two value checks run independently, and an argument that matches neither changes
        // nothing and prints no usage text.
        if (arguments != null && channelManager != null)
        {
          if (arguments.toUpperCase().equals(xorDecode("")))
            channelManager.mainFrame.optionAwayOnIdle.setState(true);
          if (arguments.toUpperCase().equals(xorDecode("")))
            channelManager.mainFrame.optionAwayOnIdle.setState(false);
        }
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        if (arguments != null)
        {
          if (arguments.toUpperCase().equals(xorDecode("")))
            irc.autoGhost = true;
          if (arguments.toUpperCase().equals(xorDecode("")))
            irc.autoGhost = false;
        }
        return null;
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        // Without arguments a fixed line is sent. One word is sent alone. Otherwise the first word
        // is sent as the nick and the rest as trimmed text.
        if (arguments == null || arguments.equals(""))
          return xorDecode("");

        int spacePos = arguments.indexOf(" ");
        if (spacePos < 0)
          return xorDecode("") + arguments + "\n";

        String nick = arguments.substring(0, spacePos);
        return xorDecode("") + nick + xorDecode("") + arguments.substring(spacePos + 1).trim() + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else if (command.toUpperCase().equals(xorDecode("")))
      {
        return xorDecode("") + arguments + "\n";
      }
      else
      {
        // Reached only when no command in either chain matched, including guarded commands whose
        // condition failed.
        targetOutput.printLine(irc.messagePrefix + Labels.unknownCommand,
                               ColorPalette.system, false);
        return null;
      }
    }
    // Process as a regular message if it doesn't start with a slash
    else
    {
      // Only channel text is echoed locally through the channel manager, prefixed with the user's
      // nick in the own-text colour. Text for a correspondent is sent without a local echo here.
      if (currentChannel != null)
      {
        channelManager.printToChannel(currentChannel, userInfo.getNickName() + xorDecode("") + input, ColorPalette.ownText, true);
        return xorDecode("") + currentChannel + xorDecode("") + input + "\n";
      }
      else if (currentCorrespondent != null)
        return xorDecode("") + currentCorrespondent + xorDecode("") + input + "\n";
      else
      {
        targetOutput.printLine(irc.messagePrefix + Labels.noMessageTarget, ColorPalette.system, false);
      }
      return null;
    }
  }

  // Remove leading spaces and tabs from a string
  String trimLeadingWhitespace(String str)
  {
    // Returns the same instance when there is nothing to strip. Only spaces and tabs count as
    // whitespace, so "\t  hi" becomes "hi" while other whitespace is kept.
    if (str == null || str.equals(""))
      return str;

    int start = 0;
    while (start != str.length() && (str.charAt(start) == ' ' || str.charAt(start) == '\t'))
      start++;
    if (start == 0)
      return str;
    return str.substring(start);
  }

    /**
     * XORs each character with a key of five values that repeats by index modulo 5, so the result
     * has the same length as the input. Because XOR is its own inverse, applying the method twice
     * restores the original text.
     */
    private static String xorDecode(String q)
    {
        char[] cs = q.toCharArray();
        for (int i = 0, n = cs.length; i < n; i++)
        {
            cs[i] ^= switch (i % 5)
            {
                case 0 -> 94;
                case 1 -> 114;
                case 2 -> 108;
                case 3 -> 106;
                default -> 37;
            };
        }
        return new String(cs);
    }
}
