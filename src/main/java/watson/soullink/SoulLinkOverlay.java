package watson.soullink;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import watson.soullink.config.PokemonFile;
import watson.soullink.config.PokemonList;
import watson.soullink.config.SaveFile;
import watson.soullink.ux.OverlayGeneratorUX;

/**
 * Entry point of the Soul Link team overlay generator.
 *
 */
public class SoulLinkOverlay {

    // Bool - True while setting up UI
    private static boolean isLoading = true;
    // A list of our Pokemon images
    private static ArrayList<PokemonFile> fileList;
    // The frame itself
    private static OverlayGeneratorUX frame;
    // Holds information from our previous session, if it exists.
    private static SaveFile saveFile;

    /**
     * Our "main". Sets up everything
     * 
     * @param args - Ignored
     */
    public static void main(String[] args) {

        try {
            // Nimbus is applied before any window is built; if it cannot be loaded the trace is
            // printed and the default look is kept.
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Get saved settings from previous run, if possible.
        saveFile = SaveFile.loadFile();

        // Load the run UI
        EventQueue.invokeLater(new Runnable() {
            // All Swing work is queued on the event thread; saveFile is already loaded by then, so
            // the frame's fields can read it.
            @Override
            @SuppressWarnings("static-access")
            public void run() {
                try {

                    // Loads all of our images & Shows UI
                    loadStuff();
                    // Images load before the frame is built, so the file list is ready for the
                    // panels.
                    setUI(new OverlayGeneratorUX());
                    getUI().setVisible(true);
                    // Loading is cleared only after the frame is shown and before the first team
                    // images are made.
                    setLoading(false);

                    // Both team images are generated once at startup so the PNG files and previews
                    // match the saved teams.
                    getUI().getMyTeamPanel().generateTeamImage();
                    getUI().getLinkTeamPanel().generateTeamImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 
     * Loads the pictures from the "./img/" folder, unzipping them first if needed
     * 
     */
    protected static void loadStuff() {
        // The list is rebuilt on every call, so a second call drops the earlier entries.
        fileList = new ArrayList<PokemonFile>();

        File folder = new File("./img/");

        // The bundled zip is extracted only when ./img/ is missing; an existing but empty folder
        // is not refilled.
        if(!folder.exists()) {
            unzipArchive();
            folder = new File("./img/");
        }

        // If extraction failed and the folder still does not exist, the list stays empty.
        if(!folder.exists()) {
            return;
        }

        // Only names ending in "png" are read; other files and folders are skipped.
        for (File img : folder.listFiles()) {
            if (!img.getName().endsWith("png"))
                continue;

            readFile(img);
        }
    }

    /**
     * Tells the user the images will be unzipped, then extracts them.
     */
    private static void unzipArchive() {
        // The dialog is modal, so extraction starts only after the user closes it.
        JOptionPane.showMessageDialog(null, "The tool will now unzip the needed images next to\n"
                + "the program file in a ./img/ folder.\n"
                + "Once this process completes, the program will launch.\n"
                + "YOU MUST CLOSE THIS BOX FOR THE UNZIP PROCESS TO START!",
                "Setting Up!", JOptionPane.WARNING_MESSAGE);

        // Open the zip file and extract
        try (ZipInputStream zis = new ZipInputStream(
                SoulLinkOverlay.class.getResourceAsStream("/img/PokeFiles.zip"))) {
            final File destDir = new File("./img/");
            byte[] buffer = new byte[1024];
            ZipEntry zipEntry = zis.getNextEntry();
            // Directory entries become folders and file entries are copied in 1024-byte chunks;
            // any failure aborts the rest and is only printed.
            while (zipEntry != null) {
                File newFile = newFile(destDir, zipEntry);
                if (zipEntry.isDirectory()) {
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException(
                                "Failed to create directory " + newFile);
                    }
                } else {
                    // Make sure the parent directory exists
                    File parent = newFile.getParentFile();
                    // Parent folders are created here because file entries may come before their
                    // directory entries.
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException(
                                "Failed to create directory " + parent);
                    }

                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zipEntry = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure directory is correct.
     * 
     * @param destinationDir - Our directory to place images in.
     * @param zipEntry - The entry in the zip file.
     * @return
     * @throws IOException
     */
    private static File newFile(File destinationDir, ZipEntry zipEntry)
            throws IOException {
        // The canonical path check stops entries such as "../x" from being written outside the
        // target folder.
        File destFile = new File(destinationDir, zipEntry.getName());

        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        // The separator is appended so a sibling folder like "./img2" does not pass as being
        // inside "./img".
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }

        return destFile;
    }

    /**
     * Reads the files & stores them
     * 
     * @param img - The image file being read
     */
    private static void readFile(File img) {
        try {
            // Expects names like "...poke_capture_0025_001_..._r.png". With
            // "poke_capture_0025_..." the number becomes 25 after leading zeros are stripped.
            int pokemonIndex = -1;

            String parseValue = img.getName();
            // If the marker is missing, indexOf gives -1 and parsing starts near the name's start,
            // so the number usually fails to parse and the file is skipped.
            parseValue = parseValue.substring(parseValue.indexOf("poke_capture_") + "poke_capture_".length());
            parseValue = parseValue.substring(0, parseValue.indexOf('_'));
            // An all-zero number ends up empty, fails to parse, and leaves the index at -1.
            while (parseValue.startsWith("0")) {
                parseValue = parseValue.substring(1);
            }

            try {
                pokemonIndex = Integer.parseInt(parseValue);
            } catch (Exception e) {
                // Nope!
            }

            // Skip files without a valid Pokemon number.
            if (pokemonIndex < 1) {
                return;
            }

            // Get the Pokemon Name using the index. Look in the Mon List.
            String pokemonName = PokemonList.getPokemonList().get(pokemonIndex);

            // Check for shiny - Filename will end in "_r.png" if shiny.
            boolean shiny = img.getName().endsWith("_r.png");

            // Various versions in some cases.
            int variant = -1;

            try {
                // The second number becomes the variant plus one, so "000" gives 1 and "002" gives
                // 3. Without a second '_' the variant stays -1.
                parseValue = img.getName().substring(img.getName().indexOf("poke_capture_") + "poke_capture_".length());
                parseValue = parseValue.substring(parseValue.indexOf('_') + 1);
                parseValue = parseValue.substring(0, parseValue.indexOf('_'));
                // An all-zero variant parses from an empty string, throws, and stays -1 rather
                // than becoming 1.
                while (parseValue.startsWith("0")) {
                    parseValue = parseValue.substring(1);
                }

                variant = Integer.parseInt(parseValue);
                variant++;
            } catch (Exception e) {
                // No problem, no variant it seems.
            }

            PokemonFile file = new PokemonFile();
            file.setFilePath(img.getAbsolutePath());
            file.setPokemonName(pokemonName);
            // Version is set only when a variant was parsed; otherwise it keeps its default of 0.
            if (variant > 0) {
                file.setPokemonVersion(variant);
            }
            file.setPokemonNumber(pokemonIndex);
            file.setShiny(shiny);

            fileList.add(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list of Pokemon files
     * 
     * @return
     */
    public static ArrayList<PokemonFile> getPokemonFiles() {
        return fileList;
    }

    /**
     * (Re)Sets the list of Pokemon files
     * 
     * @param pokemonFiles
     */
    public static void setPokemonFiles(ArrayList<PokemonFile> pokemonFiles) {
        fileList = pokemonFiles;
    }

    /**
     * Store the frame
     * 
     * @param f
     */
    public static void setUI(OverlayGeneratorUX f) {
        frame = f;
    }

    /**
     * Get the UI
     * 
     * @return
     */
    public static OverlayGeneratorUX getUI() {
        return frame;
    }

    /**
     * Is the UI loading?
     * 
     * @return
     */
    public static boolean isLoading() {
        return isLoading;
    }

    /**
     * Update the loading state
     * 
     * @param isLoading
     */
    public static void setLoading(boolean isLoading) {
        SoulLinkOverlay.isLoading = isLoading;
    }

    /**
     * @return the saveFile
     */
    public static SaveFile getSaveFile() {
        return saveFile;
    }

    /**
     * @param saveFile the saveFile to set
     */
    public static void setSaveFile(SaveFile saveFile) {
        SoulLinkOverlay.saveFile = saveFile;
    }

}
