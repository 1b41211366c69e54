/**
 * The two seismic wave phases; the P wave arrives before the S wave.
 */
public enum WaveType {
    P_WAVE,  // Represents the compressional wave
    S_WAVE
    // Represents the shearing wave
}
