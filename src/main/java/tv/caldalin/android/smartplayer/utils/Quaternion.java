/*
 * Mutable quaternion with W as its scalar part. Every operation except slerp overwrites this
 * instance and returns it for chaining, so copy it first when the old value is still needed. slerp
 * instead writes a blend of two other quaternions into this one. The default constructor gives the
 * identity (1, 0, 0, 0).
 */
package tv.caldalin.android.smartplayer.utils;

public class Quaternion
{
    public float W;
    public float X;
    public float Y;
    public float Z;

    public Quaternion()
    {
        W = 1;
        X = 0;
        Y = 0;
        Z = 0;
    }

    public Quaternion(float w, float x, float y, float z)
    {
        W = w;
        X = x;
        Y = y;
        Z = z;
    }

    /**
     * Stores the Hamilton product this × q in this instance. All eight components are copied first
     * because the fields are overwritten one by one, which also keeps the result right when q is
     * this. Example: this = (0, 1, 0, 0) and q = (0, 0, 1, 0) give (0, 0, 0, 1).
     */
    public Quaternion mult(Quaternion q)
    {
        float AW = W;
        float BW = q.W;
        float AX = X;
        float BX = q.X;
        float AY = Y;
        float BY = q.Y;
        float AZ = Z;
        float BZ = q.Z;
        this.W = AW * BW - (AX * BX + AY * BY + AZ * BZ);
        this.X = (AW * BX + BW * AX + AY * BZ - AZ * BY);
        this.Y = (AW * BY + BW * AY + AZ * BX - AX * BZ);
        this.Z = (AW * BZ + BW * AZ + AX * BY - AY * BX);
        return this;
    }

    public Quaternion conjugate()
    {
        this.X = -this.X;
        this.Y = -this.Y;
        this.Z = -this.Z;
        return this;
    }

    /**
     * Divides by the length and negates the vector part, giving the conjugate scaled by 1/length;
     * (2, 0, 0, 0) becomes (1, 0, 0, 0). A zero quaternion uses a divisor of 1 and stays zero.
     */
    public Quaternion reciprical()
    {
        float w = this.W;
        float x = this.X;
        float y = this.Y;
        float z = this.Z;
        float len = (float) Math.sqrt(w * w + x * x + y * y + z * z);
        float reciprocal = 1.0f / (len == 0.0 ? 1.0f : len);
        this.W = (w * reciprocal);
        this.X = -(x * reciprocal);
        this.Y = -(y * reciprocal);
        this.Z = -(z * reciprocal);
        return this;
    }

    public Quaternion normalize()
    {
        float w = this.W;
        float x = this.X;
        float y = this.Y;
        float z = this.Z;
        float len = (float) Math.sqrt(w * w + x * x + y * y + z * z);
        // A zero-length quaternion becomes the identity instead of being divided by zero.
        if (len == 0.0)
        {
            this.W = 1;
            this.Z = 0;
            this.Y = 0;
            this.X = 0;
        }
        else
        {
            len = 1.0f / len;
            this.W = (w * len);
            this.X = (x * len);
            this.Y = (y * len);
            this.Z = (z * len);
        }
        return this;
    }

    /**
     * The angle is passed straight to sin/cos, so it is in radians, and negated; a zero axis gives
     * identity.
     */
    public Quaternion fromAxis(final float radians, final float x, final float y, final float z)
    {
        float l = (float) Math.sqrt(x * x + y * y + z * z);
        if (Math.abs(l) > Float.MIN_VALUE)
        {
            l = 1.0f / l;
            // Half of the negated angle: a rotation of π/2 about (0, 0, 1) gives W = cos(−π/4) =
            // 0.7071 and Z = sin(−π/4) = −0.7071.
            final float w2 = -0.5f * radians;
            final float s2 = (float) Math.sin((double) w2);
            this.X = x * l * s2;
            this.Y = y * l * s2;
            this.Z = s2 * (z * l);
            this.W = (float) Math.cos((double) w2);
        }
        else
        {
            this.X = (this.Y = (this.Z = 0));
            this.W = 1;
        }
        return normalize();
    }

    public void slerp(final Quaternion l, final Quaternion r, final float t)
    {
        float n1;
        float n2;
        final float dot = l.X * r.X + l.Y * r.Y + l.Z * r.Z + l.W * r.W;
        // The first test excludes dot near −1, where sinTheta would be 0. The second excludes dot
        // near 1, where the linear weights 1 − t and t replace the sine ratio. Example: dot 0
        // gives theta = π/2, and at t = 0.5 both weights are sin(π/4) ≈ 0.7071.
        if (dot + 1 > Float.MIN_VALUE)
        {
            if (1 - dot > Float.MIN_VALUE)
            {
                final float theta = (float) (Math.acos(dot));
                final float sinTheta = (float) (Math.sin(theta));
                n1 = (float) Math.sin((1 - t) * theta) / sinTheta;
                n2 = (float) Math.sin(t * theta) / sinTheta;

            }
            else
            {
                n1 = 1 - t;
                n2 = t;
            }
            this.X = (l.X * n1 + r.X * n2);
            this.Y = (l.Y * n1 + r.Y * n2);
            this.Z = (l.Z * n1 + r.Z * n2);
            this.W = (l.W * n1 + r.W * n2);
        }
        else
        {
            // Perpendicular of l, blended with l below.
            final float pX = (-l.Y);
            final float pY = (l.X);
            final float pZ = (-l.W);
            final float pW = (l.Z);
            // Quarter-turn weights, so t runs from l at 0 to the perpendicular at 1.
            n1 = (float) (Math.sin((1 - t) * (Math.PI * 0.5f)));
            n2 = (float) (Math.sin(t * (Math.PI * 0.5f)));
            this.X = (l.X * n1 + pX * n2);
            this.Y = (l.Y * n1 + pY * n2);
            this.Z = (l.Z * n1 + pZ * n2);
            this.W = (l.W * n1 + pW * n2);
        }

    }

    public Quaternion exp()
    {
        final float x = this.X;
        final float y = this.Y;
        final float z = this.Z;
        final float len = (float) Math.sqrt(x * x + y * y + z * z);
        float other;
        // Below this length sin(len)/len is replaced by its limit 1 to avoid dividing by a value
        // near zero; the incoming W is ignored.
        if (len > 0.0001)
        {
            other = (float) Math.sin(len) / len;
        }
        else
        {
            other = 1.0f;
        }
        this.W = (float) Math.cos(len);
        this.X = (x * other);
        this.Y = (y * other);
        this.Z = (z * other);
        return this;
    }

    public Quaternion log()
    {
        final float x = this.X;
        final float y = this.Y;
        final float z = this.Z;

        // Scales the vector part by atan(|v| / W) and sets W to 0. W = 0 with a non-zero vector
        // gives atan of infinity, which is π/2, while a zero vector with W = 0 gives NaN.
        float other = (float) Math.atan((float) Math.sqrt(x * x + y * y + z * z) / this.W);
        this.W = 0;
        this.X = (x * other);
        this.Y = (y * other);
        this.Z = (z * other);
        return this;
    }


}
