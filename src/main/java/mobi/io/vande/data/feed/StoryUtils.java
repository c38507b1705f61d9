package mobi.io.vande.data.feed;

public final class StoryUtils {
	/**
	 * The first quote is listed twice, so it is drawn with chance 2 in 11 rather than 1 in 11.
	 */
	private static String[] QUOTES = {"There's no greater agony than an untold story. Join Zorry, co-write stories." 
			, "There's no greater agony than an untold story. Join Zorry, co-write stories."
			, "Story abhi baaki hai mere dost. Zorry, co-write stories."
			, "After every happy-ending there's Zorry. Co-write stories."
			, "Stories of imagination tend up upset those who don't have one. Zorry, co-write stories."			
			, "Stories are the things we need the most in this world. Zorry, co-write stories."
			, "Stories can conquer fear. They make the heart bigger. Zorry, co-write stories."
			, "Some are fake. Others are fictional. But, they all are good stories. Zorry, co-write stories."
			, "We are nothing but a story. Why not write one with others. Zorry, co-write stories."
			, "There's a story behind everything. Zorry, co-write stories."
			, "When you write a story, you live it. Zorry, co-write stories."
			};
	
	/**
	 * Safely parse int.
	 * @param str The String to parse.
	 * @return The int value if present or else zero.
	 */
	public static final int parseIntOrZero(final String str) {
		// Integer.parseInt does not trim and rejects out-of-range values, so " 7" and "2147483648"
		// both give 0.
		int number = 0;
		if(str != null) {
			try {
				number = Integer.parseInt(str);
			}
			catch(final NumberFormatException nfe) { /* NOP */ }
		}
		return number;
	}
	
	/**
	 * @return A randomly picked quote.
	 */
	public static final String randomQuote() {
		// Math.random is below 1, so truncation gives 0 to length-1; e.g. 0.95 * 11 = 10.45
		// becomes index 10.
		final double index = Math.random() * QUOTES.length;
		return QUOTES[(int)index];
	}
	
	/**
	 * The same source object.
	 * @param source The object to perform identity like operation on.
	 * @return The source object.
	 */
	public static String passThrough(final String source) {
		return source;
	}
	
	/**
	 * Safely parse double.
	 * @param str The String to parse.
	 * @return The double value if present or else zero.
	 */
	public static final double parseDoubleOrZero(final String str) {
		// Double.parseDouble trims whitespace and accepts "NaN" and "Infinity", so " 7" gives 7.0
		// but " 7" gives 0 in parseIntOrZero.
		double number = 0;
		if(str != null) {
			try {
				number = Double.parseDouble(str);
			}
			catch(final NumberFormatException nfe) { /* NOP */ }
		}
		return number;
	}
}
