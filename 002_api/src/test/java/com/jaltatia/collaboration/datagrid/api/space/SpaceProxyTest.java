/*
 * Exercises SpaceProxyCreator and the SpaceProxy operations against two real spaces, catalog and
 * stock. Both are deployed once before all tests and undeployed after them. The tests share these
 * spaces, and the counts in writeReadAndTake assume that no Item is left behind, so each test
 * removes what it writes through takes, lease expiry or cancellation. Proxies are cached by the
 * creator, so clearResourcesDropsEveryProxy and the final cleanup also change what later create
 * calls return.
 */
package com.jaltatia.collaboration.datagrid.api.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gigaspaces.client.WriteModifiers;
import com.j_spaces.core.LeaseContext;
import com.j_spaces.core.client.SQLQuery;
import com.jaltatia.collaboration.datagrid.api.exception.SpaceOperationException;
import com.jaltatia.collaboration.datagrid.api.grid.DataGrid;
import com.jaltatia.collaboration.datagrid.api.grid.GridManagerImpl;
import com.jaltatia.collaboration.datagrid.api.grid.SLA;
import com.jaltatia.collaboration.datagrid.api.space.entry.Entry;
import com.jaltatia.collaboration.datagrid.api.space.entry.IEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openspaces.core.GigaSpace;

/**
 * Space access through SpaceProxyCreator, on spaces deployed with the DataGrid.
 */
public class SpaceProxyTest {

    /**
     * Fields are boxed and start as null, so a partly filled Item works as a template in which
     * null fields match any value.
     */
    public static class Item implements IEntry {
        private String name;
        private String category;
        private Integer price;

        public Item() {
        }

        Item(String name, String category, Integer price) {
            this.name = name;
            this.category = category;
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public Integer getPrice() {
            return price;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }
    }

    /**
     * The creator is a single shared instance, so proxies cached by one test are the ones returned
     * in the others.
     */
    private static final SpaceProxyCreator CREATOR = SpaceProxyCreator.getInstance();

    @BeforeAll
    public static void deploySpaces() throws Exception {
        deploy("catalog");
        deploy("stock");
    }

    @AfterAll
    public static void undeploySpaces() throws Exception {
        // Cached proxies are dropped before the spaces they point to are undeployed.
        CREATOR.clearResources();
        GridManagerImpl.getInstance().getGrid().undeploy("catalog");
        GridManagerImpl.getInstance().getGrid().undeploy("stock");
    }

    private static void deploy(String name) throws Exception {
        DataGrid grid = GridManagerImpl.getInstance().getGrid();
        // Uses 64 MB per container and 64 MB in total, one container per node, and a zone named
        // after the space.
        SLA sla = new SLA(name, 64, 64);
        sla.setDeploymentZone(name);
        sla.setNumberOfContainersPerNode(1);
        assertTrue(grid.deploySpace(name, sla));
    }

    private static Item item(String name, String category) {
        return new Item(name, category, null);
    }

    @Test
    public void createFindsCachesOrGivesNull() {
        SpaceProxy proxy = CREATOR.create("catalog");
        assertNotNull(proxy);
        // A second create for a name returns the cached proxy, even when a timeout is given.
        assertSame(proxy, CREATOR.create("catalog", 2000));
        long start = System.currentTimeMillis();
        // An undeployed name gives null only after the whole timeout has passed.
        assertNull(CREATOR.create("absent", 700));
        assertTrue(System.currentTimeMillis() - start >= 700);
    }

    @Test
    public void createAsynchronouslyCallsBack() throws Exception {
        CompletableFuture<SpaceProxy> found = new CompletableFuture<SpaceProxy>();
        // The callback receives the found proxy, and that proxy is then the cached one.
        CREATOR.createAsynchronously("stock", 3, 100, found::complete);
        SpaceProxy proxy = found.get(10, TimeUnit.SECONDS);
        assertNotNull(proxy);
        assertSame(proxy, CREATOR.create("stock"));

        CompletableFuture<SpaceProxy> missing = new CompletableFuture<SpaceProxy>();
        CREATOR.createAsynchronously("nowhere", 2, 100, missing::complete);
        // When the space never turns up, the callback is called with null instead of never being
        // called.
        assertNull(missing.get(15, TimeUnit.SECONDS));

        // a finder whose search has ended can search again
        SpaceFinder finder = new SpaceFinder(false);
        // Two runs in a row show that the finder can be used again after a completed search, until
        // it is stopped.
        for (int i = 0; i < 2; i++) {
            CompletableFuture<GigaSpace> again = new CompletableFuture<GigaSpace>();
            finder.findSpaceAsynchronously("stock", null, null, again::complete);
            assertNotNull(again.get(10, TimeUnit.SECONDS));
        }
        finder.stop();
    }

    @Test
    public void writeReadAndTake() throws Exception {
        SpaceProxy space = CREATOR.create("catalog");
        space.write(new Item("pen", "office", 2));
        space.writeMultiple(new Item[] { new Item("ink", "office", 5), new Item("cup", "kitchen", 3),
            new Item("pad", "office", 4) });

        assertEquals("pen", space.read(item("pen", null)).getName());
        // The category-only template matches pen, ink and pad. The overload with a maximum stops
        // at 2.
        assertEquals(3, space.readMultiple(item(null, "office")).length);
        assertEquals(2, space.readMultiple(item(null, "office"), 2).length);
        // SQL queries bind their '?' placeholders in order, here category first and then price.
        assertEquals("cup", space.read(new SQLQuery<Item>(Item.class, "category = ? and price = ?", "kitchen", 3)).getName());
        assertEquals(1, space.readMultiple(new SQLQuery<Item>(Item.class, "price = ?", 5)).length);

        // A take removes the entry, so the same read then finds nothing.
        assertEquals("pen", space.take(item("pen", null)).getName());
        assertNull(space.read(item("pen", null)));
        assertEquals("ink", space.take(new SQLQuery<Item>(Item.class, "name = ?", "ink")).getName());
        // Only cup and pad are left at this point. A blank Item matches both, and the limit of 1
        // returns cup.
        assertEquals("cup", space.takeMultiple(new Item(), 1)[0].getName());
        assertEquals("pad", space.takeMultiple(new SQLQuery<Item>(Item.class, "category = ?", "office"))[0].getName());
        space.write(item("mug", "kitchen"));
        // The take without a limit removes every match, which leaves the space empty for the other
        // tests.
        assertEquals(1, space.takeMultiple(new Item()).length);
        assertEquals(0, space.readMultiple(new Item()).length);
    }

    @Test
    public void timeoutsAndLeases() throws Exception {
        SpaceProxy space = CREATOR.create("catalog");
        long start = System.currentTimeMillis();
        // With nothing matching, a read with a timeout blocks for the full 300 ms before returning
        // null.
        assertNull(space.read(item("late", null), 300));
        assertTrue(System.currentTimeMillis() - start >= 300);

        // The write happens 200 ms later on another thread, so the take below must wait for it and
        // not fail at once.
        CompletableFuture.runAsync(() -> {
            try {
                Thread.sleep(200);
                space.write(item("late", "x"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("late", space.take(item("late", null), 5000).getName());
        // The entry was consumed by the blocking take, so a second take times out with null.
        assertNull(space.take(item("late", null), 100));

        // Both entries get a 200 ms lease. They are still readable at first and are gone after the
        // 400 ms sleep.
        space.write(item("brief", "y"), 200);
        space.writeMultiple(new Item[] { item("brief", "z") }, 200, WriteModifiers.NONE);
        // This write returns its LeaseContext, which gives back the written object and can end the
        // lease early.
        LeaseContext<Item> lasting = space.write(item("lasting", "y"), 60000, 1000, WriteModifiers.NONE);
        assertEquals(2, space.readMultiple(item("brief", null)).length);
        Thread.sleep(400);
        assertNull(space.read(item("brief", null)));
        // The read is expected to give the identical instance that was written, not a copy.
        assertSame(lasting.getObject(), space.read(item("lasting", null)));
        // Cancelling the lease removes the entry at once, long before its 60 s lease runs out.
        lasting.cancel();
        assertNull(space.read(item("lasting", null)));
        // A 100 ms lease has expired after the 300 ms sleep, so the take finds nothing.
        space.writeMultiple(new Item[] { item("brief", "w") }, 100);
        Thread.sleep(300);
        assertEquals(0, space.takeMultiple(item("brief", null)).length);
    }

    @Test
    public void entryWithDynamicAttributes() throws Exception {
        SpaceProxy space = CREATOR.create("stock");
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("color", "red");
        attributes.put("size", 42);
        Entry entry = new Entry();
        entry.setDynamicAttributes(attributes);
        space.write(entry);

        Entry template = new Entry();
        // A template that holds only some of the dynamic attributes matches an entry that has them
        // with equal values.
        template.setDynamicAttributes(Collections.<String, Object> singletonMap("size", 42));
        Entry found = space.read(template);
        assertEquals("red", found.getDocumentAttributes().get("color"));
        assertEquals(attributes, found.getDynamicAttributes());
        // SQL queries can name a dynamic attribute as if it were a field.
        assertSame(found, space.read(new SQLQuery<Entry>(Entry.class, "color = ?", "red")));
        template.setDynamicAttributes(Collections.<String, Object> singletonMap("size", 7));
        // A differing value for the same attribute matches nothing.
        assertNull(space.read(template));
        // A blank Entry matches any entry, so this take empties the stock space again.
        assertSame(found, space.take(new Entry()));
    }

    @Test
    public void clearResourcesDropsEveryProxy() throws Exception {
        SpaceProxy proxy = CREATOR.create("catalog");
        proxy.write(item("kept", "z"));
        CREATOR.clearResources();
        // After clearResources the old proxy can neither read nor write. Both calls throw
        // SpaceOperationException.
        assertThrows(SpaceOperationException.class, () -> proxy.read(item("kept", null)));
        assertThrows(SpaceOperationException.class, () -> proxy.write(item("lost", "z")));

        // A new create builds a fresh proxy. The data is still there because the space itself
        // stays deployed.
        SpaceProxy again = CREATOR.create("catalog");
        assertNotSame(proxy, again);
        assertEquals("kept", again.take(item("kept", null)).getName());
    }
}
