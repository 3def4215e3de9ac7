package watson.soullink.config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The English Pokemon names, by National Pokedex number.
 *
 */
public class PokemonList {

    // Read once from PokemonList.txt, one name a line in Pokedex order.
    private static List<String> pokemonList;

    /**
     * Returns the names; get(n) is the name of Pokedex number n, so index 0 is empty.
     * 
     * @return
     */
    public static synchronized List<String> getPokemonList() {
        if (pokemonList == null) {
            pokemonList = new ArrayList<String>();
            pokemonList.add("");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    PokemonList.class.getResourceAsStream("PokemonList.txt"), StandardCharsets.UTF_8))) {
                reader.lines().forEach(pokemonList::add);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pokemonList;
    }

}
