/*
 * Walks a TreeItem tree depth-first in pre-order using an explicit stack, optionally leaving out
 * the root itself. Static helpers build on the walk for indexed access, flattening to lists, and
 * visiting with an early stop. An item's children are read only when that item is returned by
 * next.
 */
package util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.function.Predicate;

import javafx.scene.control.TreeItem;

/**
 * Diese Klasse funktioniert so, dass die Children eines {@link TreeItem} über einen Stack abhängig von
 * ihrer Reihenfolge pro Ebene bis auf ihre Blätter herabtraversiert werden.
 */
public class TreeItemIterator<T> implements Iterator<TreeItem<T>>
{
    private final Stack<TreeItem<T>> stack;

    public TreeItemIterator(final TreeItem<T> root)
    {
        this(root, false);
    }

    public TreeItemIterator(final TreeItem<T> root, final boolean ignoreRoot)
    {
        this.stack = new Stack<>();
        // When the root is ignored, its children are pushed directly, so the root itself is never
        // returned.
        if (ignoreRoot)
            this.pushChildren(root.getChildren());
        else
            this.stack.push(root);
    }

    @Override
    public boolean hasNext()
    {
        return !this.stack.isEmpty();
    }

    @Override
    public TreeItem<T> next()
    {
        final TreeItem<T> top = this.stack.pop();
        // Children are pushed in reverse so the first child is popped next. For a root with
        // children A (which has B and C) and D, the order is root, A, B, C, D.
        this.pushChildren(top.getChildren());
        return top;
    }

    private void pushChildren(final List<TreeItem<T>> children)
    {
        for (int i = children.size() - 1; i >= 0; --i)
            this.stack.push(children.get(i));
    }

    public static <T> T getValue(final TreeItem<T> root, int index, final boolean ignoreRoot)
    {
        if (index < 0)
            throw new IllegalArgumentException("Index muss nichtnegativ sein!");

        final TreeItemIterator<T> it = new TreeItemIterator<>(root, ignoreRoot);
        // Skips index items and returns the value at that pre-order position. In the example
        // above, index 2 returns B's value; an index past the last item throws
        // IndexOutOfBoundsException.
        while (it.hasNext() && index >= 0)
        {
            if (index == 0)
                return it.next().getValue();
            it.next();
            index--;
        }
        throw new IndexOutOfBoundsException();
    }

    public static <T> List<TreeItem<T>> toList(final TreeItem<T> root, final boolean ignoreRoot)
    {
        final List<TreeItem<T>> list = new ArrayList<>();
        final TreeItemIterator<T> it = new TreeItemIterator<>(root, ignoreRoot);
        while (it.hasNext())
            list.add(it.next());
        return list;
    }

    public static <T> List<T> valuesToList(final TreeItem<T> root, final boolean ignoreRoot)
    {
        final List<T> list = new ArrayList<>();
        final TreeItemIterator<T> it = new TreeItemIterator<>(root, ignoreRoot);
        while (it.hasNext())
            list.add(it.next().getValue());
        return list;
    }

    public static <T> void visitValues(final TreeItem<T> root, final Predicate<T> visitor, final boolean ignoreRoot)
    {
        TreeItemIterator.visit(root, t -> visitor.test(t.getValue()), ignoreRoot);
    }

    public static <T> void visit(final TreeItem<T> root, final Predicate<TreeItem<T>> visitor, final boolean ignoreRoot)
    {
        // Besucht alle Items, bis der Visitor false liefert
        final TreeItemIterator<T> it = new TreeItemIterator<>(root, ignoreRoot);
        // The item on which the visitor returns false is the last one visited.
        while (it.hasNext() && visitor.test(it.next()))
            ;
    }
}
