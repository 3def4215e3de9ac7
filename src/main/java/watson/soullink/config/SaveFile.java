package watson.soullink.config;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Holds info about our save a file
 *
 */
public class SaveFile {

    // Designations:
    private PokemonFile[] myPokemon;
    /**
     * Gson turns these fields into config.json, so renaming them stops older saves from loading
     * into the renamed fields.
     */
    private PokemonFile[] linkPokemon;

    private boolean[] myHiddenPokemon;
    private boolean[] linkHiddenPokemon;

    // For the preferences for the app.
    private int spriteSize;
    private int spritePadding;

    /**
     * Sets our default parameters
     */
    public SaveFile() {
        // Six slots per team; hidden flags match the team slots by index.
        myPokemon = new PokemonFile[6];
        linkPokemon = new PokemonFile[6];

        myHiddenPokemon = new boolean[6];
        linkHiddenPokemon = new boolean[6];

        // These defaults match the fallbacks used by the frame's input fields.
        spriteSize = 100;
        spritePadding = 6;
    }

    /**
     * Stores all our Pokemon info
     * 
     * @param myPokemon
     * @param linkPokemon
     * @param myHiddenPokemon
     * @param linkHiddenPokemon
     * @param spriteSize
     * @param spritePadding
     */
    public SaveFile(PokemonFile[] myPokemon, PokemonFile[] linkPokemon, boolean[] myHiddenPokemon,
            boolean[] linkHiddenPokemon, int spriteSize, int spritePadding) {
        // The arrays are stored as passed, with no copying and no length check.
        this.myPokemon = myPokemon;
        this.linkPokemon = linkPokemon;
        this.myHiddenPokemon = myHiddenPokemon;
        this.linkHiddenPokemon = linkHiddenPokemon;

        this.spriteSize = spriteSize;
        this.spritePadding = spritePadding;
    }

    /**
     * Saves the file as JSON with Gson.
     */
    public void saveFile() {
        // Each save overwrites ./config.json in the working folder.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("./config.json"))) {
            Gson gson = new Gson();
            writer.write(gson.toJson(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads existing file with Gson.
     * 
     * @return
     */
    public static SaveFile loadFile() {
        // A missing or unreadable file gives a new default SaveFile. Gson returns null for an
        // empty file, so callers may receive null.
        try (BufferedReader reader = new BufferedReader(new FileReader("./config.json"))) {
            Gson gson = new Gson();
            // Fields absent from the JSON keep the values from the no-argument constructor.
            return gson.fromJson(reader, SaveFile.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new SaveFile();
        }
    }

    /**
     * @return the myPokemon
     */
    public PokemonFile[] getMyPokemon() {
        return myPokemon;
    }

    /**
     * @return the linkPokemon
     */
    public PokemonFile[] getLinkPokemon() {
        return linkPokemon;
    }

    /**
     * @return the myHiddenPokemon
     */
    public boolean[] getMyHiddenPokemon() {
        return myHiddenPokemon;
    }

    /**
     * @return the linkHiddenPokemon
     */
    public boolean[] getLinkHiddenPokemon() {
        return linkHiddenPokemon;
    }

    /**
     * @param myPokemon the myPokemon to set
     */
    public void setMyPokemon(PokemonFile[] myPokemon) {
        this.myPokemon = myPokemon;
    }

    /**
     * @param linkPokemon the linkPokemon to set
     */
    public void setLinkPokemon(PokemonFile[] linkPokemon) {
        this.linkPokemon = linkPokemon;
    }

    /**
     * @param myHiddenPokemon the myHiddenPokemon to set
     */
    public void setMyHiddenPokemon(boolean[] myHiddenPokemon) {
        this.myHiddenPokemon = myHiddenPokemon;
    }

    /**
     * @param linkHiddenPokemon the linkHiddenPokemon to set
     */
    public void setLinkHiddenPokemon(boolean[] linkHiddenPokemon) {
        this.linkHiddenPokemon = linkHiddenPokemon;
    }

    /**
     * @return the spriteSize
     */
    public int getSpriteSize() {
        return spriteSize;
    }

    /**
     * @return the spritePadding
     */
    public int getSpritePadding() {
        return spritePadding;
    }

    /**
     * @param spriteSize the spriteSize to set
     */
    public void setSpriteSize(int spriteSize) {
        this.spriteSize = spriteSize;
    }

    /**
     * @param spritePadding the spritePadding to set
     */
    public void setSpritePadding(int spritePadding) {
        this.spritePadding = spritePadding;
    }

}
