/*
 * Builds a survey report from a text template loaded from the app package. It fills in the survey
 * name, code and date, copies the logo, template and icon images into a work folder, scaling them
 * as it goes, and writes the result under the settings' base directory. The constructor fixes
 * outputRoot and workDir before deriving the image paths from them, and export and replaceImage
 * rely on that order. Warnings, failures and completion go to a ParserContext created for each
 * export call. A successful export refreshes the app view when one exists.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.image.AssetRef;
import app.image.ResourceCache;
import app.image.SourceKind;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class SurveyReport
{

    @NotNull
    protected final Settings survey;

    /**
     * Relative to workDir; resolveTemplate turns it into templateDir during construction.
     */
    public Path templatePath = Paths.get(strings[4]);

    public Path logoPath = Paths.get(strings[16]);

    public Path iconPath = Paths.get(strings[19]);

    public Path templateDir;

    public Path logoDir;

    public Path iconDir;

    private Path outputRoot;

    private Path workDir;

    public String surveyName;

    public String surveyCode;

    public String dateText;

    /**
     * Slots 0 to 22 are filled by the static block. The static fields that read it are declared
     * after the block because static initializers run in textual order.
     */
    private static final String[] strings;

    static
    {
        // the texts are stored in two XOR-encoded, length-prefixed blocks
        final String[] decoded = new String[23];
        // Prefilled so that any slot neither block reaches holds an empty string instead of null.
        java.util.Arrays.fill(decoded, "");
        final int count = unpack("", 126, decoded, 0);
        // The second block is written from the index where the first one stopped, so its texts
        // follow the first block's.
        unpack("", 31, decoded, count);
        strings = decoded;
    }

    public static final LocalizedText surveyDate = new LocalizedText(strings[9]);

    public static final String appPrefix = strings[1] + ExportUtils
        .UNIT_SPEED_KMH.getExtension();

    public static final String dataPrefix = strings[2] + ExportUtils
        .UNIT_SPEED_KMH.getExtension();

    private static int unpack(final String packed, final int key,
                              final String[] out, int index)
    {
        // The first chunk is always three chars long, and every later chunk is preceded by one
        // char whose code is its length. For example, three chars, then a char of code 2, then two
        // chars yields two entries and returns index + 2.
        int length = 3;
        int pos = 0;
        // An empty block adds nothing and returns index unchanged.
        if (packed.length() == 0) return index;
        while (true)
        {
            out[index++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
            {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(final String text, final int key)
    {
        final int[] mask = {24, 120, 117, 61, 24, 108, 121};
        final char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            // Same repeating seven-entry mask scheme, with the caller's key mixed into each entry.
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

    public Path resolveIcon()
    {
        // workDir must already be set; the constructor assigns it before loadSettings calls these
        // methods.
        return workDir.resolve(iconPath);
    }

    public Path resolveLogo()
    {
        return workDir.resolve(logoPath);
    }

    public Path resolveTemplate()
    {
        return workDir.resolve(templatePath);
    }

    public SurveyReport(@NotNull Settings settings)
    {
        this.survey = Objects.requireNonNull(settings);
        outputRoot = settings.getBaseDirectory().resolve(strings[18]);
        workDir = outputRoot.resolve(strings[11]);
        // Runs after outputRoot and workDir are assigned, since the resolve methods read workDir.
        loadSettings();
    }

    private void loadSettings()
    {
        // Copies the name, code and paths once, so export sees later changes to the settings only
        // if these public fields are reassigned.
        dateText = surveyDate.toString();
        templateDir = resolveTemplate();
        logoDir = resolveLogo();
        iconDir = resolveIcon();
        surveyName = survey.getSurveyName();
        surveyCode = survey.getSurveyCode();
    }

    protected boolean export()
    {
        ParserContext parser = ComponentFactory.create(
            strings[22] + this.survey.getTitle());
        Path appPath = Paths.get(appPrefix);
        AssetRef assetRef = AssetRef.of(SourceKind.APP_PACKAGE, appPath);
        Counter[] counters = Settings.getCounters();
        // A null template text stops the export with an error log, and no file is written.
        String content = ResourceCache.registry.load(assetRef).getText();
        if (content == null)
        {
            Log.LOGGER.error(strings[7] + appPath);
            return false;
        }

        //set size of logo image to export
        Dimension imageSize = new Dimension(0, 70);
        // The logo uses placeholder id 0, the template 3 and the icon 4; only id 4 gets its size
        // placeholders filled.
        content = replaceImage(parser, content, logoDir, 0, imageSize);
        content = content.replace(strings[3], surveyName + strings[15]
            + surveyCode);

        // An empty name or code only causes a warning; the export goes on with the blank values
        // substituted.
        if (surveyName.isEmpty() || surveyCode.isEmpty())
        {
            parser.warn(strings[5]);
        }

        String tmpDate = ValueFormatter.format(
            this.survey.getValue(ColumnKey.DATE_SURVEY));

        if (dateText.isEmpty() || tmpDate.isEmpty())
        {
            parser.warn(strings[17]);
        }

        content = content.replace(strings[12],
            dateText + strings[0] + tmpDate);

        //set size of template image to export
        imageSize = new Dimension(0, 70);
        content = replaceImage(parser, content, templateDir, 3, imageSize);

        //set size of icon image to export
        imageSize = new Dimension(1200, 0);
        content = replaceImage(parser, content, iconDir, 4, imageSize);

        if (content.contains("") || content.contains(""))
        {
            parser.fail(strings[10]);
            return false;
        }

        Path output = outputRoot.resolve(dataPrefix);
        // The output file is created or overwritten. If it cannot be opened, the parser gets an
        // error and export returns false.
        try (PrintStream ps = new PrintStream(
            new FileOutputStream(output.toFile())))
        {
            ps.print(content);
        }
        catch (FileNotFoundException ex)
        {
            Log.LOGGER.error(Log.describe(ex));
            parser.error(strings[13] + output);
            return false;
        }

        // Reports completion at 100 with no message, then closes the parser before the view is
        // refreshed.
        parser.accept(100f, null);
        parser.finish();
        this.refreshView();
        return true;
    }

    private void refreshView()
    {
        AppContext3 context = AppContext3.getInstance();
        // Without an app context the refresh is skipped silently.
        if (context != null)
        {
            context.getView().refresh();
        }
    }

    public String replaceImage(ParserContext parser, String content,
                               Object imagePath, int replaceId,
                               @Nullable Dimension imageSize)
    {
        Counter[] counters = Settings.getCounters();
        //service method for replacing image path by copy to this path,
        //scaling and replacing object path
        if (imagePath instanceof Path)
        {
            File image = ((Path) imagePath).toFile();
            String imageName = image.getName();
            BufferedImage img;

            // A missing image still has its name written into the content, but nothing is copied
            // and the size placeholders get 70 by 70.
            if (!image.exists())
            {
                parser.warn(strings[14] + image);
                imageSize = new Dimension(70, 70);
            }
            else
            {
                img = ColorUtil.read(image);

                // A null size keeps the image's own dimensions.
                if (imageSize != null)
                {
                    img = ColorUtil
                        .scale(img, imageSize);
                }

                String newImage = imageName;

                // The copy keeps the source file name and is written directly into workDir.
                File dest = workDir.resolve(newImage)
                                   .toFile();
                ColorUtil.write(img, dest);
                parser.info(String.format(strings[6], image, dest.toString()));
                // The size placeholders get the pixel size of the copy as scaled, not the size
                // that was requested.
                imageSize = new Dimension(img.getWidth(), img.getHeight());
            }

            // The marker is made by formatting a stored pattern with replaceId, so each image id
            // has its own placeholder.
            content = content.replace(String.format(strings[20], replaceId),
                imageName);

            // imageSize is non-null here because both branches above assign it.
            if (replaceId == 4)
            {
                //replace the width and height placeholders
                content = content.replace(strings[8],
                    Integer.toString(imageSize.width));
                content = content.replace(strings[21],
                    Integer.toString(imageSize.height));
            }
        }
        return content;
    }
}
