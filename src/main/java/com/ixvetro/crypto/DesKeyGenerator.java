package com.ixvetro.crypto;

/**
* Seeded generator built on {@link AbstractSeededPrng}.
*/

public class DesKeyGenerator extends AbstractSeededPrng
{

	/**
	 * Default constructor; seeds the generator.
	 */
	public DesKeyGenerator() 
	{
		this(true);
	}

	/**
	 * Select whether you want to seed with the default seed.
	 *
	 * @param autoSeed Whether to self-seed.
	 */
	public DesKeyGenerator(boolean autoSeed) {
		initDigest(Algorithms.OIW_SECURITY_26);
		//Auto seed if called for...
		if (autoSeed) {
			seedDefault();
		}
	}
}
