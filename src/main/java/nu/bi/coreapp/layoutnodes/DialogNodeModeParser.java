/*
 * Turns a mode name into an int code for a switch. Exact, case-sensitive matches of ALWAYS, ONCE
 * and DAILY give 1, 2 and 3.
 */
package nu.bi.coreapp.layoutnodes;

public abstract class DialogNodeModeParser
{
    // Maps a DialogNode mode name to its numeric mode value
    public static int parseMode(String name)
    {
        if(name == null)
        {
            throw new NullPointerException("Name is null");
        }

        switch(name)
        {
            case "ALWAYS":
            {
                return 1;
            }
            case "ONCE":
            {
                return 2;
            }
            case "DAILY":
            {
                return 3;
            }
            default:
            {
                // Any other name, such as "always" in lower case, fails here with a message shaped
                // like the one Enum.valueOf produces.
                throw new IllegalArgumentException("No enum constant nu.bi.coreapp.layoutnodes.DialogNode.Mode.".concat(name));
            }
        }
    }
}
