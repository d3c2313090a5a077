package app.qrcode;

public enum ErrorLevel {
 L(1),
 M(0),
 Q(3),
 H(2);

 // Levels indexed by their bit value
 private static final ErrorLevel[] BY_BITS = {M, L, H, Q};
 private final int bits;
 ErrorLevel(int bits) {
  this.bits = bits;
 }

 public int getBits() {
  return bits;
 }

}
