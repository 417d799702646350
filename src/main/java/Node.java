/**
 * Linked node that pairs a text with an int value and refers to the next node.
 */
class Node {
    String text;
    int value;
    Node next;
}
