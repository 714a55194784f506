/*
 * Parses a line-oriented text format from a StreamTokenizer into a tree of Sprite nodes. parse is
 * the entry point: it skips some tokens and hands everything else to parseKeyword on rootNode,
 * which loops until end of input and dispatches each keyword through keywordOrdinalMap. NEW goes
 * to parseAssignment, which creates or reuses a child node and recurses into parseKeyword for it.
 * INPUT goes to parseReference, which can open a nested child, close a block or check a named
 * child's property. The skipping flag set by parseReference changes what parse skips, and the
 * lazily built ordinal tables and the STRINGS table are shared static state.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;

public class PipeDataParser
extends AbstractPipeParser
{
  public PipeDataParser(@Nullable final ParserContext parserContext)
  {
    super(parserContext);
  }

  @Override
  public int parse(final StreamTokenizer streamTokenizer, final URL dataURL)
  throws IOException
  {
    if(streamTokenizer.lineno() % 1000000 == 0)
    {
      Log.LOGGER.debug(STRINGS[16]+streamTokenizer.lineno()/1000000);
    }

    // Two cases consume the text up to a space and return its length without building nodes: the
    // word equals STRINGS[6], or skipping is false and the word starts with STRINGS[5]. The
    // negated condition below reduces to exactly that second case.
    if(STRINGS[6].equals(streamTokenizer.sval))
    {
      return readUntil(streamTokenizer, " ").length();
    }
    else if(!(this.skipping || !streamTokenizer.sval.startsWith(STRINGS[5])))
    {
      return readUntil(streamTokenizer, " ").length();
    }

    this.parseKeyword(this.rootNode, streamTokenizer);
    return (streamTokenizer.lineno() * 5);
  }

  @Override
  protected int parseKeyword(final Sprite parentNode, final StreamTokenizer streamTokenizer)
  throws IOException
  {
    final Counter[] countersSettings = SettingsRegistry.getCounters();
    // Only INPUT, END and ONERROR leave early. A nested call made for NEW therefore ends when its
    // own body reaches one of those or end of input, and the outer loop then resumes with
    // skipToken.
    while(streamTokenizer.ttype != StreamTokenizer.TT_EOF)
    {
      final String keywordName = streamTokenizer.sval;
      final BlockKeyword keywordType = toBlockKeyword(keywordName);

      // Case numbers come from keywordOrdinalMap, not from enum ordinals; keywords absent from
      // that table read as 0 and, like NULL (1), land in default.
      switch (keywordOrdinalMap()[keywordType.ordinal()])
      {
      case 2: //INPUT
      {
        this.parseReference(parentNode, streamTokenizer);
        return 5;
      }
      case 4: //END
      {
        // parentNode must be a Node3 here, or the cast throws ClassCastException.
        this.parseBlock((Node3) parentNode, streamTokenizer);
        return 5;
      }
      case 3: //NEW
      {
        this.parseAssignment(parentNode, streamTokenizer);
        break;
      }
      case 5: //ONERROR
      {
        return this.readUntil(streamTokenizer, " ").length();
      }
      case 10: //POS
      {
        this.addValue(parentNode, this.readUntil(streamTokenizer, " "));
        break;
      }
      case 11: //ORI
      {
        this.assignValue(parentNode, this.readUntil(streamTokenizer, " "));
        break;
      }
      default:
      {
        // Reads the text up to a space and stores it on parentNode under the raw keyword name,
        // e.g. LABEL maps to 6 and ends here. When level is above 0 the pair is logged first,
        // using the raw word when the keyword resolved to NULL, so the log shows what was actually
        // read.
        final String s = this.readUntil(streamTokenizer, " ");
        if(this.level > 0)
        {
          if(streamTokenizer.sval == null)
          {
            Log.LOGGER.info(s + STRINGS[17] + streamTokenizer.lineno());
          }
          else
          {
            Log.LOGGER.info(STRINGS[10] + ((keywordType == BlockKeyword.NULL)?keywordName:keywordType)
                            + STRINGS[18] + s + STRINGS[12] + streamTokenizer.lineno());
          }
        }

        // A null parent only logs a warning, and a null value is never stored.
        if(parentNode == null)
        {
          Log.LOGGER.warn(STRINGS[0] + streamTokenizer.sval);
        }
        else if(s != null)
        {
          parentNode.putProperty(keywordName, s);
        }
        break;
      }
      }

      // Advances past the current token before the next keyword is read; every case that breaks
      // reaches this, including NEW after its nested parse.
      this.skipToken(streamTokenizer);
    }

    return 5;
  }

  @Override
  protected boolean parseAssignment(final Sprite parentNode, final StreamTokenizer streamTokenizer)
  throws IOException
  {
    final Counter[] counterSettings = SettingsRegistry.getCounters();
    // Reads the component word that follows NEW; an unresolved one (NULL) is logged as an error,
    // but parsing still continues.
    streamTokenizer.nextToken();

    final String componentName = streamTokenizer.sval;
    final ComponentType componentType = toComponentType(componentName);
    switch (componentOrdinalMap()[componentType.ordinal()])
    {
    case 1:
    {
      Log.LOGGER.error(STRINGS[9] + streamTokenizer.sval + STRINGS[4] + streamTokenizer.lineno());
      break;
    }
    default:
    {
      Log.LOGGER.info(STRINGS[11] + streamTokenizer.sval);
    }
    }

    // The child's name defaults to the component word and is replaced only when the next token is
    // a word, e.g. NEW PIPE followed by a word names the child after that word.
    String typeString = streamTokenizer.sval;

    streamTokenizer.nextToken();
    if(streamTokenizer.ttype == StreamTokenizer.TT_WORD)
    {
      typeString = streamTokenizer.sval;
    }

    final Sprite componentNode = ensureChild(parentNode, typeString);
    Log.LOGGER.info(STRINGS[1]+ componentType + " " + typeString);

    // Records the component type under STRINGS[7], falling back to the raw word when it did not
    // resolve. The following keywords are then parsed into the child, and the method always
    // returns false.
    componentNode.putProperty(STRINGS[7],
                              (componentType == ComponentType.NULL)?componentName:componentType);
    this.skipToken(streamTokenizer);

    this.parseKeyword(componentNode, streamTokenizer);
    return false;
  }

  @Override
  protected void parseReference(final Sprite parentNode, final StreamTokenizer streamTokenizer)
  throws IOException
  {
    final Counter[] countersSettings = SettingsRegistry.getCounters();
    // Reads the word after INPUT; when the token is not a word, the method does nothing more.
    streamTokenizer.nextToken();
    if(streamTokenizer.ttype == StreamTokenizer.TT_WORD)
    {
      final ComponentType componentType = toComponentType(streamTokenizer.sval);

      // Case numbers come from componentOrdinalMap. The default arm is written before case 1, but
      // Java still matches NULL to case 1, and unmapped types (0) reach default.
      switch (componentOrdinalMap()[componentType.ordinal()])
      {
      case 2: //BEGIN
      {
        // BEGIN sets skipping, which from then on stops parse from short-circuiting words that
        // start with STRINGS[5]. The following keywords are parsed into a child named after the
        // type.
        this.skipping = true;

        final Sprite componentNode =
            ensureChild(parentNode, componentType.toString());

        this.skipToken(streamTokenizer);

        this.parseKeyword(componentNode, streamTokenizer);
        return;
      }
      case 4: //END
        break;
      case 3: //FINISH
      {
        // As with END in parseKeyword, parentNode must be a Node3 for this cast.
        this.parseBlock((Node3) parentNode, streamTokenizer);
        return ;
      }
      default:
      {
        Log.LOGGER.error(STRINGS[8] + streamTokenizer.sval);
        return;
      }
      case 1: //NULL
      {
        Log.LOGGER.error(STRINGS[2]+streamTokenizer.sval);
        return;
      }
      }

      // Only END breaks out to here. The next two tokens are an expected value and a child name,
      // the child is searched with findChildByName(..., true), and its STRINGS[15] property is
      // compared with the value. A missing child or a mismatch is only logged, and the tree is
      // left unchanged.
      streamTokenizer.nextToken();
      final String keywordValue = streamTokenizer.sval;

      streamTokenizer.nextToken();
      final String componentName = streamTokenizer.sval;
      final Node3 componentNode2 =
          parentNode.findChildByName(componentName, true);

      if(componentNode2 == null)
      {
        Log.LOGGER.error(STRINGS[13]+parentNode + STRINGS[3] + componentName);
        return;
      }

      final String componentId = componentNode2.getProperty(STRINGS[15]);
      if(!CollectionUtils.areEqual((Object) componentId, (Object) keywordValue))
      {
        Log.LOGGER.error(STRINGS[14] + componentId + " " +keywordValue);
      }
    }
  }

  /**
   * Builds, once, a table from BlockKeyword ordinal to the case number used in parseKeyword's
   * switch, so that switch does not depend on enum declaration order. The volatile field lets
   * other threads see the finished array; two threads may both build it, but each builds the same
   * contents.
   */
  static int[] keywordOrdinalMap()
  {
    int[] r = keywordOrdinals;
    if(r != null)
    {
      return r;
    }

    // Entries not assigned below stay 0, which no case in parseKeyword matches.
    r = new int[BlockKeyword.values().length];
    r[BlockKeyword.BUIL.ordinal()] = 23;
    r[BlockKeyword.CCEN.ordinal()] = 29;
    r[BlockKeyword.CCLA.ordinal()] = 30;
    r[BlockKeyword.DELDSG.ordinal()] = 36;
    r[BlockKeyword.DSCO.ordinal()] = 33;
    r[BlockKeyword.DUTY.ordinal()] = 32;
    r[BlockKeyword.END.ordinal()] = 4;
    r[BlockKeyword.FALS.ordinal()] = 39;
    r[BlockKeyword.HBOR.ordinal()] = 18;
    r[BlockKeyword.HCON.ordinal()] = 20;
    r[BlockKeyword.HDIR.ordinal()] = 14;
    r[BlockKeyword.HPOS.ordinal()] = 12;
    r[BlockKeyword.HSTU.ordinal()] = 22;
    r[BlockKeyword.INPUT.ordinal()] = 2;
    r[BlockKeyword.INSC.ordinal()] = 35;
    r[BlockKeyword.LABEL.ordinal()] = 6;
    r[BlockKeyword.LHEA.ordinal()] = 16;
    r[BlockKeyword.LNTP.ordinal()] = 31;
    r[BlockKeyword.LSTU.ordinal()] = 41;
    r[BlockKeyword.LTAI.ordinal()] = 17;
    r[BlockKeyword.NEW.ordinal()] = 3;
    r[BlockKeyword.NULL.ordinal()] = 1;
    r[BlockKeyword.ONERROR.ordinal()] = 5;
    r[BlockKeyword.ORI.ordinal()] = 11;
    r[BlockKeyword.ORIF.ordinal()] = 42;
    r[BlockKeyword.PLANU.ordinal()] = 37;
    r[BlockKeyword.POS.ordinal()] = 10;
    r[BlockKeyword.POSF.ordinal()] = 43;
    r[BlockKeyword.PRES.ordinal()] = 26;
    r[BlockKeyword.PSPE.ordinal()] = 28;
    r[BlockKeyword.PTSP.ordinal()] = 34;
    r[BlockKeyword.RETURN.ordinal()] = 7;
    r[BlockKeyword.SHOP.ordinal()] = 24;
    r[BlockKeyword.SPKBRK.ordinal()] = 44;
    r[BlockKeyword.SPRE.ordinal()] = 40;
    r[BlockKeyword.TBOR.ordinal()] = 19;
    r[BlockKeyword.TCON.ordinal()] = 21;
    r[BlockKeyword.TDIR.ordinal()] = 15;
    r[BlockKeyword.TEMP.ordinal()] = 25;
    r[BlockKeyword.TPOS.ordinal()] = 13;
    r[BlockKeyword.TPRESS.ordinal()] = 27;
    r[BlockKeyword.TRUE.ordinal()] = 38;
    r[BlockKeyword.endhandle.ordinal()] = 9;
    r[BlockKeyword.handle.ordinal()] = 8;
    keywordOrdinals = r;
    return r;
  }

  /**
   * Applies the same lazy pattern to ComponentType for the switches in parseAssignment and
   * parseReference. Only 1 to 4 get their own arms there, and every other number takes the default
   * path.
   */
  static int[] componentOrdinalMap()
  {
    int[] r = componentOrdinals;
    if(r != null)
    {
      return r;
    }

    r = new int[ComponentType.values().length];
    r[ComponentType.ARCHIV.ordinal()] = 37;
    r[ComponentType.ATTACHMENT.ordinal()] = 8;
    r[ComponentType.BEGIN.ordinal()] = 2;
    r[ComponentType.BEND.ordinal()] = 28;
    r[ComponentType.BOX.ordinal()] = 32;
    r[ComponentType.BRANCH.ordinal()] = 7;
    r[ComponentType.CAP.ordinal()] = 29;
    r[ComponentType.CBOX.ordinal()] = 34;
    r[ComponentType.CTOR.ordinal()] = 35;
    r[ComponentType.CYLINDER.ordinal()] = 30;
    r[ComponentType.DAMPER.ordinal()] = 43;
    r[ComponentType.ELBOW.ordinal()] = 20;
    r[ComponentType.END.ordinal()] = 4;
    r[ComponentType.EQUIPMENT.ordinal()] = 11;
    r[ComponentType.FBLI.ordinal()] = 19;
    r[ComponentType.FILTER.ordinal()] = 27;
    r[ComponentType.FINISH.ordinal()] = 3;
    r[ComponentType.FLANGE.ordinal()] = 18;
    r[ComponentType.FRMWORK.ordinal()] = 10;
    r[ComponentType.FTUBE.ordinal()] = 17;
    r[ComponentType.GASKET.ordinal()] = 15;

    r[ComponentType.GENPRI.ordinal()] = 36;
    r[ComponentType.GENSEC.ordinal()] = 40;
    r[ComponentType.HACC.ordinal()] = 45;
    r[ComponentType.HVAC.ordinal()] = 13;
    r[ComponentType.INSTRUMENT.ordinal()] = 38;
    r[ComponentType.NBOX.ordinal()] = 33;
    r[ComponentType.NCYLINDER.ordinal()] = 31;
    r[ComponentType.NOZZLE.ordinal()] = 23;
    r[ComponentType.NULL.ordinal()] = 1;
    r[ComponentType.OLET.ordinal()] = 24;
    r[ComponentType.PCOMPONENT.ordinal()] = 26;
    r[ComponentType.PIPE.ordinal()] = 14;
    r[ComponentType.POINSP.ordinal()] = 42;
    r[ComponentType.REDUCER.ordinal()] = 25;
    r[ComponentType.SILENCER.ordinal()] = 44;
    r[ComponentType.SITE.ordinal()] = 5;
    r[ComponentType.SPINE.ordinal()] = 41;
    r[ComponentType.STRUCTURE.ordinal()] = 9;
    r[ComponentType.SUBEQUIPMENT.ordinal()] = 12;
    r[ComponentType.TEE.ordinal()] = 21;
    r[ComponentType.TUBING.ordinal()] = 16;
    r[ComponentType.VALVE.ordinal()] = 22;
    r[ComponentType.WELD.ordinal()] = 39;
    r[ComponentType.ZONE.ordinal()] = 6;
    componentOrdinals = r;
    return r;
  }

  private static volatile int[] keywordOrdinals;
  private static volatile int[] componentOrdinals;
  /**
   * Holds the log fragments and property keys used above, filled once by the static initializer.
   */
  private static final String[] STRINGS;
  static
  {
    // decodes the string table: each part is XORed with a seed and a seven-step key
    final String[] decoded = new String[19];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int partLength = 20;
    int offset = -1;
    int seed = 64;
    boolean lastBlock = false;
    // Pre-filling means any slot the loop does not reach reads as an empty string rather than
    // null.
    java.util.Arrays.fill(decoded, "");
    if (data.length() > 0)
    while(true)
    {
      // After the first part, each part is preceded by one character holding its length, so offset
      // steps past that character before the slice. The first part's length comes from the initial
      // partLength instead.
      offset++;
      final char[] chars = data.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do
      {
        final int key;
        switch(index % 7)
        {
        case 0:
          key = 69;
          break;
        case 1:
          key = 44;
          break;
        case 2:
          key = 21;
          break;
        case 3:
          key = 94;
          break;
        case 4:
          key = 9;
          break;
        case 5:
          key = 125;
          break;
        default:
          key = 112;
          break;
        }
        // Each char is XORed with seed ^ key, and key cycles by position modulo 7, so position 7
        // reuses the key of position 0.
        chars[index] = (char) (chars[index] ^ (seed ^ key));
        index++;
      }
      while(index < chars.length);

      // Parts fill decoded in order, and intern makes equal strings share one instance.
      decoded[count++] = new String(chars).intern();
      offset += partLength;
      // While data remains, the char at offset gives the next part's length. When the first block
      // runs out, the second block is loaded with its own first length and seed, and running out
      // of that one ends the loop.
      if(offset < dataLength)
      {
        partLength = data.charAt(offset);
        continue;
      }

      if(lastBlock)
      {
        break;
      }

      data = "";
      dataLength = "".length();
      partLength = 6;
      offset = -1;
      seed = 73;
      lastBlock = true;
    }
    STRINGS = decoded;
  }
}
