/*
 * Maps a drawable to a DrawableComponent by the concrete type of the drawable that ComponentHost
 * resolves: bitmap, color and state-list drawables each get their own component, null gets an
 * empty state, and any other type fails. Any throwable raised along the way, checked or not, is
 * rethrown unchanged through sneakyThrow, so create needs no throws clause. The static block
 * prepares the message used when a color drawable is met below the required SDK level.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.util.ArrayList;

public class DrawableStateFactory
{
    /**
     * Set once by the static block below and read only in the pre-Honeycomb color branch.
     */
    private final static String unsupportedMessage;
    // Decodes the message by XOR-ing each character with a rotating key
    static
    {
        char[] structure = "".toCharArray();
        int length = structure.length;
        int position = 0;
        while ( position < length )
        {
            char c = structure[position];
            char mask;

            // The key repeats every five characters: position 7 uses the case-2 mask, since 7 % 5
            // is 2.
            switch ( position % 5 )
            {
                case 0:
                    mask = '\001';
                    break;
                case 1:
                    mask = '\026';
                    break;
                case 2:
                    mask = 'U';
                    break;
                case 3:
                    mask = '\f';
                    break;
                default:
                    mask = '\016';
            }

            structure[position] = (char)(c ^ mask);
            position++;
        }

        unsupportedMessage = (new String( structure )).intern();
    }

    public static DrawableComponent create( Drawable drawable )
    {
        try
        {
            // Null is not an error here; it yields an empty state before ComponentHost is
            // consulted.
            if ( drawable == null )
            {
                return new EmptyDrawableState();
            }

            ComponentHost host = ComponentHost.of( drawable );
            Drawable resDrawable = ComponentHost.resolveDrawable( drawable );
            if ( resDrawable instanceof BitmapDrawable )
            {
                return new BitmapComponent( host, ( BitmapDrawable )resDrawable );
            }
            else if ( resDrawable instanceof ColorDrawable )
            {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                {
                    return new ColorDrawableState( host, ( ( ColorDrawable )resDrawable ).getColor() );
                }
                else
                {
                    throw new UnsupportedAccess( unsupportedMessage );
                }
            }
            else if ( resDrawable instanceof StateListDrawable )
            {
                return new StateListDrawableState( host, ( StateListDrawable )resDrawable, new ArrayList<>() );
            }

            // Reached for every other resolved type; the catch below rethrows this same exception
            // object.
            throw new UnsupportedDrawableException( resDrawable );
        }
        catch ( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw ( T )thrown;
    }
}
