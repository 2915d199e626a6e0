/*
 * The example's data and errors part: a game state in the SDK's Data, as the SDK carries it, and
 * the text ErrorPrinter gives for a missing error.
 */
package com.brasavo.othello;

import android.content.Context;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;
import com.brasavo.smarty.sdk.ErrorPrinter;

import java.util.Arrays;

public class DataExample {
    static void run(Context context) {
        DataArray moves = new DataArray();
        moves.addInt(19);
        moves.addInt(26);
        Data state = new Data();
        state.putString("turn", "white");
        state.putIntArray("score", Arrays.asList(4, 1));
        state.putDataArray("moves", moves);
        System.out.println("game state: " + state);
        System.out.println("error text: " + new ErrorPrinter(context).print(null));
    }
}
