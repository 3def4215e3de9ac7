/*
 * Plain data record for one sprite image: the start-up loader fills it from a file name, the save
 * file stores arrays of it as JSON, and toString gives a one-line description.
 */
package watson.soullink.config;

/**
 * Class that represents a file with Pokemon info
 *
 */
public class PokemonFile {

    /**
     * Gson uses these field names as keys in config.json, so renaming one loses that value when an
     * older config is read back.
     */
    private int pokemonNumber;
    private String pokemonName;
    /**
     * Stays 0 when the loader parses no variant; parsed digits 01 are stored as 2, because the
     * loader adds one.
     */
    private int pokemonVersion;
    private String filePath;

    private boolean shiny;

    public int getPokemonNumber() {
        return pokemonNumber;
    }

    public String getPokemonName() {
        return pokemonName;
    }

    public int getPokemonVersion() {
        return pokemonVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setPokemonNumber(int pokemonNumber) {
        this.pokemonNumber = pokemonNumber;
    }

    public void setPokemonName(String pokemonName) {
        this.pokemonName = pokemonName;
    }

    public boolean isShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /**
     * @param pokemonVersion the pokemonVersion to set
     */
    public void setPokemonVersion(int pokemonVersion) {
        this.pokemonVersion = pokemonVersion;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // The variant text appears only above 1; number 25, version 2, shiny gives "#25 <name>
        // (Variant 2) (Shiny)".
        return "#" + pokemonNumber + " " + pokemonName
                + (pokemonVersion > 1 ? " (Variant " + pokemonVersion + ")" : "")
                + (shiny ? " (Shiny)" : "");
    }

}
