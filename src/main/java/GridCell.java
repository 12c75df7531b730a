/*
 * Fixed 5 by 5 grid of positions, built once. cellAt hands out the shared GridCell for a row and
 * column, allCells lists the same 25 objects row by row, and takeVector lends a pooled Vector for
 * each position. Because the pooled Vectors are reused, a caller's Vector is emptied the next time
 * anyone takes the same position.
 */
import java.util.Vector;

final class GridCell
{
    int row;
    int column;
    /**
     * One reusable Vector per grid position, each created with room for 4 elements.
     */
    private static final Vector[][] vectorPool = {
            {new Vector(4), new Vector(4), new Vector(4), new Vector(4), new Vector(
                    4)},
            {new Vector(4), new Vector(4), new Vector(4), new Vector(4), new Vector(
                    4)},
            {new Vector(4), new Vector(4), new Vector(4), new Vector(4), new Vector(
                    4)},
            {new Vector(4), new Vector(4), new Vector(4), new Vector(4), new Vector(
                    4)},
            {new Vector(4), new Vector(4), new Vector(4), new Vector(4), new Vector(
                    4)}};
    private static final GridCell[][] cells = {
            {new GridCell(0, 0), new GridCell(0, 1), new GridCell(0, 2),
                    new GridCell(0, 3), new GridCell(0, 4)},
            {new GridCell(1, 0), new GridCell(1, 1), new GridCell(1, 2),
                    new GridCell(1, 3), new GridCell(1, 4)},
            {new GridCell(2, 0), new GridCell(2, 1), new GridCell(2, 2),
                    new GridCell(2, 3), new GridCell(2, 4)},
            {new GridCell(3, 0), new GridCell(3, 1), new GridCell(3, 2),
                    new GridCell(3, 3), new GridCell(3, 4)},
            {new GridCell(4, 0), new GridCell(4, 1), new GridCell(4, 2),
                    new GridCell(4, 3), new GridCell(4, 4)}
    };

    /**
     * Row-major copy of cells: cell (row, column) sits at index row * 5 + column, so (2, 3) is at
     * 13.
     */
    protected static GridCell[] allCells = new GridCell[25];

    static
    {
        for (int i = 0; i < 5; i++)
        {
            System.arraycopy(cells[i], 0, allCells, i * 5, 5);
        }
    }

    /**
     * Clears and returns the pooled Vector; arguments outside 0..4 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static Vector takeVector(int x, int y)
    {
        vectorPool[x][y].removeAllElements();
        return vectorPool[x][y];
    }

    public static GridCell cellAt(int row, int column)
    {
        return cells[row][column];
    }

    public GridCell(int x, int y)
    {
        this.row = x;
        this.column = y;
    }

    /**
     * Equality is by row and column, so a new GridCell matches the pooled one at the same
     * position.
     */
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;

        GridCell gc = (GridCell) other;

        if (row != gc.row)
            return false;

        if (column != gc.column)
            return false;

        return true;
    }

    public final int hashCode()
    {
        int result = row;
        // Example: (2, 3) hashes to 31 * 2 + 3 = 65.
        result = 31 * result + column;
        return result;
    }

    public final String toString()
    {
        // Prints row and column with no separator between them, for example x: 2y: 3.
        return new StringBuffer("x: ").append(row).append("y: ").append(column).toString();
    }
}
