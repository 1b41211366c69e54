/**
 * Computes ground motion with the northern California relation of Boatwright
 * et al. (2003, BSSA 93), the "BW" choice of the AttenuationRelation setting.
 * Coefficients are chosen by exact match on measure ("PGA" or "PGV"); their values
 * give a M5.5 at 10 km about 10 %g and 5 cm/s on rock.
 *
 *   log10 Y = A + B*(M - Ms) - log10 g(R) + K*R + site
 *   R = sqrt(dist^2 + H^2); g(R) = R up to R0, R0 * (R/R0)^0.5 beyond
 *   site = -S * log10(vs30 / 760), none when vs30 is VS_NOT_SET
 *
 * PGA comes back in %g and PGV in cm/s, as calculateIntensityFromPredicted expects.
 */
public class BoatwrightAttenuationRelation
{
	// A, B, Ms, K (1/km), H (km), R0 (km), S
	private static final double[] PGA_COEFFS = { 3.140, 0.500, 5.5, -0.0073, 6.0, 27.5, 0.36 };
	private static final double[] PGV_COEFFS = { 1.840, 0.800, 5.5, -0.0063, 6.0, 27.5, 0.60 };

	/**
	 * @param measure "PGA" or "PGV"
	 * @param mag moment magnitude
	 * @param dist_km surface distance to the source (km)
	 * @param depth_km source depth (km); the fictitious depth H of the relation is used instead
	 * @param vs30 site shear-wave velocity (m/s), or SeismicUtils.VS_NOT_SET
	 * @return median PGA (%g) or PGV (cm/s); 0 for an unknown measure
	 */
	static public double getPGAPGV(String measure, double mag, double dist_km, double depth_km, int vs30)
	{
		double[] c;
		if (measure.equals("PGA")) c = PGA_COEFFS;
		else if (measure.equals("PGV")) c = PGV_COEFFS;
		else return 0.0;

		// Distance combined with the fictitious depth H: at 10 km, r = sqrt(100 + 36) = 11.66 km.
		double r = Math.sqrt(dist_km * dist_km + c[4] * c[4]);
		// Beyond R0, spreading grows only with the square root: r = 55 km gives g = 27.5 * sqrt(2)
		// = 38.9 instead of 55.
		double g = (r <= c[5]) ? r : c[5] * Math.pow(r / c[5], 0.5);
		double logY = c[0] + c[1] * (mag - c[2]) - Math.log10(g) + c[3] * r;
		// Zero, negative and VS_NOT_SET values skip the site term. For PGA, vs30 = 380 adds 0.36 *
		// 0.301 = 0.108 to logY, about 1.28 times the rock value.
		if (vs30 > 0 && vs30 != SeismicUtils.VS_NOT_SET) {
			logY -= c[6] * Math.log10(vs30 / 760.0);
		}
		double y = Math.pow(10, logY);
		// PGA of the relation is in cm/s/s: turn it into percent of g
		if (c == PGA_COEFFS) y = y / 980.665 * 100.0;
		return y;
	}
}
