package com.norveno.fit.blebracelet;

/**
 * Unit helpers for the user-info screens.
 */
public class UnitTransformUtil {

	/**
	 * BMI band of a body: 0 under 18.5, 1 from 18.5 to under 24, 2 from 24 to under 28, 3 from 28 on.
	 * The result indexes R.array.bmi; a height of 0 gives band 0.
	 */
	public static int getBMILevel(int weightKg, int heightCm) {
		if (heightCm <= 0)
			return 0;
		double m = heightCm / 100.0;
		double bmi = weightKg / (m * m);
		if (bmi < 18.5)
			return 0;
		if (bmi < 24)
			return 1;
		if (bmi < 28)
			return 2;
		return 3;
	}
}
