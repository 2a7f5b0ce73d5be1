// Stand-in for tarek360's RichPath animator listener (com.richpathanimator.AnimationListener).
package com.richpathanimator;

public interface AnimationListener {
    void onStart();

    void onStop();
}
