/*
 * STAND-IN for GigaSpaces XAP (not on Maven Central), under its own package name: reads memory
 * sizes such as "512m" or "2g".
 */
package org.openspaces.core.util;

public final class MemoryUnit
{
    private MemoryUnit()
    {
    }

    /**
     * @param size a whole number followed by k, m, g or t
     * @return the size in megabytes, rounded down
     * @throws NumberFormatException for any other text
     */
    public static long toMegaBytes(String size)
    {
        String text = size.trim().toLowerCase();
        if (text.length() < 2)
        {
            throw new NumberFormatException("not a memory size: " + size);
        }
        long number = Long.parseLong(text.substring(0, text.length() - 1).trim());
        switch (text.charAt(text.length() - 1))
        {
        case 'k':
            return number / 1024;
        case 'm':
            return number;
        case 'g':
            return number * 1024;
        case 't':
            return number * 1024 * 1024;
        default:
            throw new NumberFormatException("unknown memory unit in " + size);
        }
    }
}
