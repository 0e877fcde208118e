/*
 * Declares a fixed set of distinct component classes as empty public static nested subclasses of
 * PluginContainerActivity, PluginContainerService, PluginContainerBroadcastReceiver and
 * PluginContainerProcess; none of them adds fields, methods or logic. The top-level holders
 * provide 100 numbered Activity classes plus 10 SG ones, 50 numbered Service classes and one
 * BroadcastReceiver class. Each holder from Process1 to Process20 repeats a smaller layout: one
 * process class, 50 numbered and 5 SG Activity classes, and 20 Service classes. Every holder has
 * final count constants equal to its highest numbered suffix, and SG classes are not included in
 * those counts. The outer class has a non-final sProcessContainerCount of 20, which matches the
 * number of ProcessN holders. Nothing in the code ties a class to its count, so adding or removing
 * a class means editing the matching constant by hand.
 */
package com.huawei.hae.mcloud.rt.service;

import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerActivity;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerBroadcastReceiver;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerProcess;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerService;

/**
 * 插件容器
 */

public class BundleContainers {
    /**
     * 虚拟进程容器数量
     */
    public static  int sProcessContainerCount = 20;

    /**
     * Activity容器
     */
    public static class ActivityContainer {
        /**
         * Start of the top-level numbered Activity pool, ActivityContainer1 to
         * ActivityContainer100. Each declaration is a separate class only because Java gives every
         * nested class its own binary name, such as
         * BundleContainers$ActivityContainer$ActivityContainer1. With empty bodies, each one
         * behaves exactly like PluginContainerActivity. The classes are static, so they can be
         * instantiated without an enclosing BundleContainers object. Their implicit constructor is
         * public and takes no arguments, which Android requires to create an Activity from its
         * class name.
         */
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        /**
         * ActivityContainer50 is where each ProcessN holder's numbered Activity pool stops. The
         * top-level pool continues to 100, twice the 50 declared per virtual process.
         */
        public static class ActivityContainer50 extends PluginContainerActivity {}
        public static class ActivityContainer51 extends PluginContainerActivity {}
        public static class ActivityContainer52 extends PluginContainerActivity {}
        public static class ActivityContainer53 extends PluginContainerActivity {}
        public static class ActivityContainer54 extends PluginContainerActivity {}
        public static class ActivityContainer55 extends PluginContainerActivity {}
        public static class ActivityContainer56 extends PluginContainerActivity {}
        public static class ActivityContainer57 extends PluginContainerActivity {}
        public static class ActivityContainer58 extends PluginContainerActivity {}
        public static class ActivityContainer59 extends PluginContainerActivity {}
        public static class ActivityContainer60 extends PluginContainerActivity {}
        public static class ActivityContainer61 extends PluginContainerActivity {}
        public static class ActivityContainer62 extends PluginContainerActivity {}
        public static class ActivityContainer63 extends PluginContainerActivity {}
        public static class ActivityContainer64 extends PluginContainerActivity {}
        public static class ActivityContainer65 extends PluginContainerActivity {}
        public static class ActivityContainer66 extends PluginContainerActivity {}
        public static class ActivityContainer67 extends PluginContainerActivity {}
        public static class ActivityContainer68 extends PluginContainerActivity {}
        public static class ActivityContainer69 extends PluginContainerActivity {}
        public static class ActivityContainer70 extends PluginContainerActivity {}
        public static class ActivityContainer71 extends PluginContainerActivity {}
        public static class ActivityContainer72 extends PluginContainerActivity {}
        public static class ActivityContainer73 extends PluginContainerActivity {}
        public static class ActivityContainer74 extends PluginContainerActivity {}
        public static class ActivityContainer75 extends PluginContainerActivity {}
        public static class ActivityContainer76 extends PluginContainerActivity {}
        public static class ActivityContainer77 extends PluginContainerActivity {}
        public static class ActivityContainer78 extends PluginContainerActivity {}
        public static class ActivityContainer79 extends PluginContainerActivity {}
        public static class ActivityContainer80 extends PluginContainerActivity {}
        public static class ActivityContainer81 extends PluginContainerActivity {}
        public static class ActivityContainer82 extends PluginContainerActivity {}
        public static class ActivityContainer83 extends PluginContainerActivity {}
        public static class ActivityContainer84 extends PluginContainerActivity {}
        public static class ActivityContainer85 extends PluginContainerActivity {}
        public static class ActivityContainer86 extends PluginContainerActivity {}
        public static class ActivityContainer87 extends PluginContainerActivity {}
        public static class ActivityContainer88 extends PluginContainerActivity {}
        public static class ActivityContainer89 extends PluginContainerActivity {}
        public static class ActivityContainer90 extends PluginContainerActivity {}
        public static class ActivityContainer91 extends PluginContainerActivity {}
        public static class ActivityContainer92 extends PluginContainerActivity {}
        public static class ActivityContainer93 extends PluginContainerActivity {}
        public static class ActivityContainer94 extends PluginContainerActivity {}
        public static class ActivityContainer95 extends PluginContainerActivity {}
        public static class ActivityContainer96 extends PluginContainerActivity {}
        public static class ActivityContainer97 extends PluginContainerActivity {}
        public static class ActivityContainer98 extends PluginContainerActivity {}
        public static class ActivityContainer99 extends PluginContainerActivity {}
        /**
         * Highest numbered Activity in the top-level pool; its suffix 100 must stay equal to
         * sActivityContainerCount just below. That count is a static final int set from a literal,
         * so Java inlines 100 into every class that reads it. If the value changes, those readers
         * keep the old number until they are recompiled.
         */
        public static class ActivityContainer100 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        /**
         * The SG classes, SG1 to SG10 in this holder, sit outside the numbered sequence.
         * sActivityContainerCount is 100, not 110, so code sized by that constant covers only the
         * numbered classes, and SG classes must be referred to by name.
         */
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}
        public static class ActivityContainerSG6 extends PluginContainerActivity {}
        public static class ActivityContainerSG7 extends PluginContainerActivity {}
        public static class ActivityContainerSG8 extends PluginContainerActivity {}
        public static class ActivityContainerSG9 extends PluginContainerActivity {}
        /**
         * SG10 ends the shared set of the top-level holder; every ProcessN holder declares only
         * SG1 to SG5, half as many.
         */
        public static class ActivityContainerSG10 extends PluginContainerActivity {}


        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 100;
    }

    /**
     * Service容器
     */
    public static class ServiceContainer {
        /**
         * Top-level Service pool, ServiceContainer1 to ServiceContainer50, all empty subclasses of
         * PluginContainerService. As with the Activity classes, the implicit public no-argument
         * constructor and the static modifier let the platform create them from a class name
         * alone. The holder's sServiceContainerCount is 50, which equals the last suffix. This
         * pool has no SG variant, unlike the Activity pool.
         */
        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}
        public static class ServiceContainer21 extends PluginContainerService {}
        public static class ServiceContainer22 extends PluginContainerService {}
        public static class ServiceContainer23 extends PluginContainerService {}
        public static class ServiceContainer24 extends PluginContainerService {}
        public static class ServiceContainer25 extends PluginContainerService {}
        public static class ServiceContainer26 extends PluginContainerService {}
        public static class ServiceContainer27 extends PluginContainerService {}
        public static class ServiceContainer28 extends PluginContainerService {}
        public static class ServiceContainer29 extends PluginContainerService {}
        public static class ServiceContainer30 extends PluginContainerService {}
        public static class ServiceContainer31 extends PluginContainerService {}
        public static class ServiceContainer32 extends PluginContainerService {}
        public static class ServiceContainer33 extends PluginContainerService {}
        public static class ServiceContainer34 extends PluginContainerService {}
        public static class ServiceContainer35 extends PluginContainerService {}
        public static class ServiceContainer36 extends PluginContainerService {}
        public static class ServiceContainer37 extends PluginContainerService {}
        public static class ServiceContainer38 extends PluginContainerService {}
        public static class ServiceContainer39 extends PluginContainerService {}
        public static class ServiceContainer40 extends PluginContainerService {}
        public static class ServiceContainer41 extends PluginContainerService {}
        public static class ServiceContainer42 extends PluginContainerService {}
        public static class ServiceContainer43 extends PluginContainerService {}
        public static class ServiceContainer44 extends PluginContainerService {}
        public static class ServiceContainer45 extends PluginContainerService {}
        public static class ServiceContainer46 extends PluginContainerService {}
        public static class ServiceContainer47 extends PluginContainerService {}
        public static class ServiceContainer48 extends PluginContainerService {}
        public static class ServiceContainer49 extends PluginContainerService {}
        /**
         * Last top-level Service; suffix 50 must match sServiceContainerCount. The top-level
         * holders total 100 + 10 + 50 + 1 = 161 classes, counting the single
         * BroadcastReceiverContainer.
         */
        public static class ServiceContainer50 extends PluginContainerService {}

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 50;
    }

    /**
     * BroadcastReceiver容器
     */
    public static class BroadcastReceiverContainer extends PluginContainerBroadcastReceiver {}

    /****************** 以下是虚拟进程容器 ********************/
    public static class Process1 {
        /**
         * First virtual process holder. Every ProcessN holder contains exactly one
         * PluginContainerProcess subclass, always named ProcessContainer, so only the enclosing
         * holder distinguishes Process1$ProcessContainer from Process2$ProcessContainer. The
         * holders run from Process1 to Process20, matching sProcessContainerCount = 20. Because
         * that field is public and not final, its value can change at run time, and any value
         * above 20 refers to a holder that is not declared here.
         */
        public static class ProcessContainer extends PluginContainerProcess {}
        /**
         * Per-process numbered Activity pool, ActivityContainer1 to ActivityContainer50. These
         * names repeat the top-level ones but are different classes, for example
         * BundleContainers$Process1$ActivityContainer1 versus
         * BundleContainers$ActivityContainer$ActivityContainer1. Code must therefore qualify them
         * by holder.
         */
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        /**
         * Suffix 50 is the last numbered Activity in Process1 and must equal this holder's own
         * sActivityContainerCount of 50. That constant is separate from the top-level value of 100
         * and from every other holder's constant.
         */
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        /**
         * Process1 has SG1 to SG5 only. Its sActivityContainerCount stays at 50, not 55, so the SG
         * classes are outside the counted range.
         */
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        /**
         * Per-process Service pool, ServiceContainer1 to ServiceContainer20, counted by this
         * holder's sServiceContainerCount of 20. That is two fifths of the top-level pool of 50.
         */
        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        /**
         * Closes Process1's pool. Each ProcessN holder declares 1 + 50 + 5 + 20 = 76 container
         * classes. Adding a class to one holder changes only that holder's total and, for numbered
         * classes, its own count constant.
         */
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

    /**
     * Second virtual process holder, laid out like Process1. Through Process2 the holders declare
     * 2 × 76 = 152 container classes: 110 Activity, 40 Service and 2 process classes.
     */
    public static class Process2 {
        /**
         * Process2$ProcessContainer is a class distinct from Process1$ProcessContainer even though
         * both bodies are empty. Any mapping from holder index to class has to include the holder
         * name, such as Process2.
         */
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        /**
         * Process2's numbered Activity pool ends at suffix 50, matching its own
         * sActivityContainerCount.
         */
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        /**
         * Process2's Service pool, 20 classes, matching its own sServiceContainerCount of 20.
         */
        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

    /**
     * Third holder. Through Process3 the holders declare 3 × 76 = 228 container classes. Names
     * inside it repeat those of Process1 and Process2, which Java allows because each holder
     * scopes its members. A single-type import of one holder's ActivityContainer1 would therefore
     * shadow the same simple name from any other holder.
     */
    public static class Process3 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

    /**
     * Fourth holder. Through Process4 the holders declare 4 × 76 = 304 classes, of which 4 × 55 =
     * 220 are Activity classes.
     */
    public static class Process4 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

    /**
     * Fifth holder. Through Process5 the holders declare 5 × 76 = 380 classes, of which 5 × 20 =
     * 100 are Service classes.
     */
    public static class Process5 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}


        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Sixth holder. Through Process6 the holders declare 6 × 76 = 456 classes. Its count
      * constants repeat the values 50 and 20, but they are separate fields; resizing this holder
      * means editing only its own classes and its own two constants.
      */
     public static class Process6 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Seventh holder. Through Process7 the holders declare 7 × 76 = 532 classes, counting one
      * ProcessContainer per holder.
      */
     public static class Process7 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

     /**
      * Eighth holder. Through Process8 the holders declare 8 × 76 = 608 classes, including 8 × 5 =
      * 40 SG Activity classes.
      */
     public static class Process8 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Ninth holder. Through Process9 the holders declare 9 × 76 = 684 classes, including 9 × 50 =
      * 450 numbered Activity classes.
      */
     public static class Process9 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Tenth holder, halfway to sProcessContainerCount. Through Process10 the holders declare 10 ×
      * 76 = 760 classes, and with the 161 top-level ones the total is 921.
      */
     public static class Process10 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Eleventh holder. Through Process11 the holders declare 11 × 76 = 836 classes.
      */
     public static class Process11 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Twelfth holder. Through Process12 the holders declare 12 × 76 = 912 classes, of which 12 ×
      * 20 = 240 are Service classes.
      */
     public static class Process12 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

     /**
      * Thirteenth holder. Through Process13 the holders declare 13 × 76 = 988 classes.
      */
     public static class Process13 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Fourteenth holder. Through Process14 the holders declare 14 × 76 = 1064 classes, including
      * 14 × 55 = 770 Activity classes.
      */
     public static class Process14 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Fifteenth holder. Through Process15 the holders declare 15 × 76 = 1140 classes. The extra
      * blank line before its Service pool does not change the layout of 50 + 5 Activity, 20
      * Service and 1 process class.
      */
     public static class Process15 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}


        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Sixteenth holder. Through Process16 the holders declare 16 × 76 = 1216 classes.
      */
     public static class Process16 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Seventeenth holder. Through Process17 the holders declare 17 × 76 = 1292 classes, including
      * 17 × 5 = 85 SG Activity classes.
      */
     public static class Process17 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Eighteenth holder. Through Process18 the holders declare 18 × 76 = 1368 classes.
      */
     public static class Process18 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Nineteenth holder. Through Process19 the holders declare 19 × 76 = 1444 classes, including
      * 19 × 20 = 380 Service classes.
      */
     public static class Process19 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }


     /**
      * Last holder; its index 20 equals the initial sProcessContainerCount. Together with the
      * top-level holders, the file declares 1520 + 161 = 1681 container classes. These are 100 +
      * 10 + 20 × 55 = 1210 Activity classes, 50 + 20 × 20 = 450 Service classes, 20 process
      * classes and 1 receiver class.
      */
     public static class Process20 {
        public static class ProcessContainer extends PluginContainerProcess {}
        public static class ActivityContainer1 extends PluginContainerActivity {}
        public static class ActivityContainer2 extends PluginContainerActivity {}
        public static class ActivityContainer3 extends PluginContainerActivity {}
        public static class ActivityContainer4 extends PluginContainerActivity {}
        public static class ActivityContainer5 extends PluginContainerActivity {}
        public static class ActivityContainer6 extends PluginContainerActivity {}
        public static class ActivityContainer7 extends PluginContainerActivity {}
        public static class ActivityContainer8 extends PluginContainerActivity {}
        public static class ActivityContainer9 extends PluginContainerActivity {}
        public static class ActivityContainer10 extends PluginContainerActivity {}
        public static class ActivityContainer11 extends PluginContainerActivity {}
        public static class ActivityContainer12 extends PluginContainerActivity {}
        public static class ActivityContainer13 extends PluginContainerActivity {}
        public static class ActivityContainer14 extends PluginContainerActivity {}
        public static class ActivityContainer15 extends PluginContainerActivity {}
        public static class ActivityContainer16 extends PluginContainerActivity {}
        public static class ActivityContainer17 extends PluginContainerActivity {}
        public static class ActivityContainer18 extends PluginContainerActivity {}
        public static class ActivityContainer19 extends PluginContainerActivity {}
        public static class ActivityContainer20 extends PluginContainerActivity {}
        public static class ActivityContainer21 extends PluginContainerActivity {}
        public static class ActivityContainer22 extends PluginContainerActivity {}
        public static class ActivityContainer23 extends PluginContainerActivity {}
        public static class ActivityContainer24 extends PluginContainerActivity {}
        public static class ActivityContainer25 extends PluginContainerActivity {}
        public static class ActivityContainer26 extends PluginContainerActivity {}
        public static class ActivityContainer27 extends PluginContainerActivity {}
        public static class ActivityContainer28 extends PluginContainerActivity {}
        public static class ActivityContainer29 extends PluginContainerActivity {}
        public static class ActivityContainer30 extends PluginContainerActivity {}
        public static class ActivityContainer31 extends PluginContainerActivity {}
        public static class ActivityContainer32 extends PluginContainerActivity {}
        public static class ActivityContainer33 extends PluginContainerActivity {}
        public static class ActivityContainer34 extends PluginContainerActivity {}
        public static class ActivityContainer35 extends PluginContainerActivity {}
        public static class ActivityContainer36 extends PluginContainerActivity {}
        public static class ActivityContainer37 extends PluginContainerActivity {}
        public static class ActivityContainer38 extends PluginContainerActivity {}
        public static class ActivityContainer39 extends PluginContainerActivity {}
        public static class ActivityContainer40 extends PluginContainerActivity {}
        public static class ActivityContainer41 extends PluginContainerActivity {}
        public static class ActivityContainer42 extends PluginContainerActivity {}
        public static class ActivityContainer43 extends PluginContainerActivity {}
        public static class ActivityContainer44 extends PluginContainerActivity {}
        public static class ActivityContainer45 extends PluginContainerActivity {}
        public static class ActivityContainer46 extends PluginContainerActivity {}
        public static class ActivityContainer47 extends PluginContainerActivity {}
        public static class ActivityContainer48 extends PluginContainerActivity {}
        public static class ActivityContainer49 extends PluginContainerActivity {}
        /**
         * Process20's numbered Activity pool ends at suffix 50, like every other ProcessN holder,
         * so no holder's pool is larger than the others'.
         */
        public static class ActivityContainer50 extends PluginContainerActivity {}

        /**
         * 共享Activity容器
         */
        public static class ActivityContainerSG1 extends PluginContainerActivity {}
        public static class ActivityContainerSG2 extends PluginContainerActivity {}
        public static class ActivityContainerSG3 extends PluginContainerActivity {}
        public static class ActivityContainerSG4 extends PluginContainerActivity {}
        public static class ActivityContainerSG5 extends PluginContainerActivity {}

        public static class ServiceContainer1 extends PluginContainerService {}
        public static class ServiceContainer2 extends PluginContainerService {}
        public static class ServiceContainer3 extends PluginContainerService {}
        public static class ServiceContainer4 extends PluginContainerService {}
        public static class ServiceContainer5 extends PluginContainerService {}
        public static class ServiceContainer6 extends PluginContainerService {}
        public static class ServiceContainer7 extends PluginContainerService {}
        public static class ServiceContainer8 extends PluginContainerService {}
        public static class ServiceContainer9 extends PluginContainerService {}
        public static class ServiceContainer10 extends PluginContainerService {}
        public static class ServiceContainer11 extends PluginContainerService {}
        public static class ServiceContainer12 extends PluginContainerService {}
        public static class ServiceContainer13 extends PluginContainerService {}
        public static class ServiceContainer14 extends PluginContainerService {}
        public static class ServiceContainer15 extends PluginContainerService {}
        public static class ServiceContainer16 extends PluginContainerService {}
        public static class ServiceContainer17 extends PluginContainerService {}
        public static class ServiceContainer18 extends PluginContainerService {}
        public static class ServiceContainer19 extends PluginContainerService {}
        /**
         * Final Service class of the final holder. A Process21 would need its own 76 classes and
         * two count constants, and sProcessContainerCount would have to be raised to 21 to cover
         * it.
         */
        public static class ServiceContainer20 extends PluginContainerService {}

        /**
         * Activity容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sActivityContainerCount = 50;

        /**
         * Service容器数量, 如果动态修改容器数量, 清记住修改这里
         */
        public static final int sServiceContainerCount = 20;
    }

}
